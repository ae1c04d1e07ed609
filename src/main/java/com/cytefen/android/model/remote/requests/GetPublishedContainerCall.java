package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.model.LinkResolver;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

/**
 * A remote call to retrieve a resolved link payload from the cytefen api server.
 */
public final class GetPublishedContainerCall extends SimpleGetCall<LinkResolver.Result> {
    /**
     * Response processor for link resolver call.
     */
    public interface ResponseProcessor extends SimpleGetCall.ResponseProcessor<LinkResolver.Result> {
        boolean onResolved(String linkRef, StructuredObject insightsLink, long linkToken)
            throws IOException;
    }

    public final SessionCallContext m_context;
    public final ResponseProcessor m_responseProcessor;
    public final String m_key;
    /**
     * Kept for the processor only; it is never added to the request URI.
     */
    public final String m_queryString;

    /**
     * A remote call to retrieve a resolved link payload from the cytefen api server.
     *
     * @param context context to use for the call
     * @param key the link key
     * @param queryString the link query string, including question mark if necessary
     * @param responseProcessor the response processor to handle the call
     */
    public GetPublishedContainerCall(SessionCallContext context, String key, String queryString,
                              ResponseProcessor responseProcessor) {
        // The context is kept as well as handed to super, because getUri needs its server root.
        super(context);
        m_context = context;
        m_key = key;
        m_queryString = queryString;
        m_responseProcessor = responseProcessor;
    }

    @Override
    public Uri getUri(Uri partialUri) {
        // partialUri is ignored. The key goes in as one encoded path segment under
        // internal/publishedcontainers, e.g. key "abc" gives
        // <server>/internal/publishedcontainers/abc.
        return m_context.getServerUri().buildUpon().appendPath("internal").appendPath("publishedcontainers")
                                                .appendPath(m_key)
                                                .build();
    }

    @Override
    public void processResult(StructuredObject object, long token) throws IOException {
        // The stored query string, not the key, goes in as linkRef. The processor must be
        // non-null, since there is no null check here.
        m_responseProcessor.onResolved(m_queryString, object, token);
    }

    @Override
    public SimpleGetCall.ResponseProcessor<LinkResolver.Result> getResponseProcessor() {
        return m_responseProcessor;
    }
}
