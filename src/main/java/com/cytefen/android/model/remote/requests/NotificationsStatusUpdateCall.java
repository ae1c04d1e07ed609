/*
 * Sends a PUT to the notifications endpoint that always carries markUnseenAsUnread=true and, when
 * a nonzero ID is given, a markThruId limit. The request body is empty and the response body is
 * never read, so the caller learns the outcome only through the ResponseProcessor it supplies.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

public class NotificationsStatusUpdateCall extends SimplePutCall<Void> {

    private final long m_markThroughId;
    private final ResponseProcessor m_responseProcessor;

    public NotificationsStatusUpdateCall(SessionCallContext ctx, long markThroughId,
                                         ResponseProcessor responseProcessor) {
        super(ctx);

        m_markThroughId = markThroughId;
        m_responseProcessor = responseProcessor;
    }

    @Override
    protected Uri getUri(Uri baseUri) {
        final Uri.Builder uri = baseUri.buildUpon()
                .appendPath("notifications")
                .appendQueryParameter("markUnseenAsUnread", Boolean.toString(true));
        // Zero means no limit is sent: an ID of 0 yields only markUnseenAsUnread=true, while 42
        // also appends markThruId=42.
        if (m_markThroughId != 0) {
            uri.appendQueryParameter("markThruId", Long.toString(m_markThroughId));
        }

        return uri.build();
    }

    @Override
    protected ResponseProcessor getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    protected void fillInput(JsonGenerator generator) throws IOException {
        // Explicitly close to write empty body
        generator.close();
    }

    /**
     * Nothing is read from the response, since the call's result type is Void.
     */
    @Override
    protected void processResult(StructuredObject obj, long token) throws IOException {
    }

    /** Callbacks used by notification status update call */
    public interface ResponseProcessor extends SimplePutCall.ResponseProcessor<Void> {}
}
