package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

/** Sends a GET /contacts call to get a list of users ("contacts") related to the current user. */
public final class GetContactsCall extends SimpleGetCall<Void> {
    public GetContactsCall(SessionCallContext context, ResponseProcessor responseProcessor) {
        super(context);
        m_responseProcessor = responseProcessor;
    }

    @Override
    protected ResponseProcessor getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    protected Uri getUri(Uri base) {
        // Asks for up to 500 contacts; only this single page is requested.
        return base.buildUpon().appendPath("contacts")
            .appendQueryParameter("pageSize", "500")
            .build();
    }

    @Override
    protected void processResult(StructuredObject obj, long result) throws IOException {
        // Process contact list.
        long pendingMessageListToken = obj.getMapFieldValueToken(result, "data");
        // A response without a data array fails the whole call.
        if (pendingMessageListToken == 0) {
            throw new IOException("missing data");
        }
        int pendingMessageCount = obj.getArraySize(pendingMessageListToken);
        for (int i = 0; i < pendingMessageCount; ++i) {
            long messageToken = obj.getArrayElementValueToken(pendingMessageListToken, i);
            // Null array elements (token 0) are skipped and not passed to the processor.
            if (messageToken == 0L) continue;
            m_responseProcessor.addContact(obj, messageToken);
        }
    }

    private final ResponseProcessor m_responseProcessor;

    /** ResponseProcessor to process the result of a GetContactsCall. */
    public interface ResponseProcessor extends SimpleGetCall.ResponseProcessor<Void> {
        /** Returns the result of the call. This should only be called after it is known that the call succeeded. */
        default Void getResult() {
            // Contacts are delivered through addContact, so the call itself has no value to
            // return.
            return null;
        }

        /** Adds a contact. */
        void addContact(StructuredObject obj, long contactToken) throws IOException;
    }
}
