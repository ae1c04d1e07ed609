package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.model.AccountInfo;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

/**
 * API call to fetch account details.
 */
public final class GetAccountCall<T> extends SimpleGetCall<T> {
    /**
     * The response data object to populate.
     */
    private final AccountInfo m_info = new AccountInfo();

    /**
     * The response processor for this call.
     */
    private final ResponseProcessor<T> m_responseProcessor;

    /**
     * The response processor for this call.
     */
    public interface ResponseProcessor<T> extends SimpleGetCall.ResponseProcessor<T> {
        /**
         * Give the response processor an opportunity to retrieve the parsed DTO object.
         *
         * @param account the parsed account details
         */
        public void setResult(AccountInfo account);
    }

    /**
     * Ctor initialize this API call with the given context and response processor.
     *
     * @param context context for this API call
     * @param responseProcessor processor for the data returned from this API call
     */
    public GetAccountCall(SessionCallContext context, ResponseProcessor<T> responseProcessor) {
        // m_info is created once per call object.
        super(context);
        // The token is copied from the context at construction, so a later change to the context's
        // token does not reach this call.
        m_info.token = context.getToken();
        m_responseProcessor = responseProcessor;
    }

    @Override
    protected ResponseProcessor<T> getResponseProcessor() {
        return m_responseProcessor;
    }

    /**
     * Return the full URI for this API call.
     *
     * @param baseUri the base URI to modify
     * @return the full URI for this API call
     */
    @Override
    protected Uri getUri(Uri baseUri) {
        baseUri = baseUri.buildUpon().appendPath("internal").appendPath("me").build();
        return baseUri;
    }

    /**
     * Extract the account info from the provided API call result.
     *
     * @param structuredObject the object containing the result token
     * @param result the parsed account details token
     * @throws IOException if there is a problem when parsing the result
     */
    @Override
    protected void processResult(StructuredObject structuredObject, long result) throws IOException {
        // The same m_info instance is filled and handed on each time. The processor receives that
        // object itself, not a snapshot.
        m_info.load(structuredObject, result);
        m_responseProcessor.setResult(m_info);
    }
}
