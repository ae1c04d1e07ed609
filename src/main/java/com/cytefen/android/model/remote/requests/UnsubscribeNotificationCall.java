/*
 * Unsubscribes from one notification rule by a PUT to notificationrules/{id}/unsubscribe. Nothing
 * is written to the body, no processor is supplied, and processResult ignores the reply, so the
 * result inherited from SimplePutCall is null.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.OutputStream;

public class UnsubscribeNotificationCall extends SimplePutCall<Void> {
    public final long m_notificationId;

    public UnsubscribeNotificationCall(SessionCallContext callContext, long notificationId) {
        super(callContext);
        m_notificationId = notificationId;
    }

    @Override
    public Uri getUri(Uri serverUri) {
        return serverUri.buildUpon()
                .appendPath("notificationrules")
                .appendPath(Long.toString(m_notificationId))
                .appendPath("unsubscribe")
                .build();
    }

    @Override
    public void fillInput(OutputStream stream) throws IOException {
        // default fill input with empty put body
        JsonGenerator gen = new JsonGenerator(stream);
        gen.close();
    }

    @Override
    public ResponseProcessor<Void> getResponseProcessor() {
        // Returning null makes the inherited getResult return null, and the response handler is
        // built with no processor.
        return null;
    }

    @Override
    public void processResult(StructuredObject object, long rootToken) throws IOException {}
}
