/*
 * Builds a DELETE of one favorite at favorites/{type}/{id} under the base URI and returns the
 * caller's response processor for the outcome.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

public final class RemoveFavoriteCall extends SimpleDeleteCall {

    private final String m_type;
    private final long m_id;
    private final AbstractCall.ResponseProcessor m_responseProcessor;

    public RemoveFavoriteCall(SessionCallContext ctx, String type, long id,
                              AbstractCall.ResponseProcessor responseProcessor) {
        super(ctx);

        m_type = type;
        m_id = id;
        m_responseProcessor = responseProcessor;
    }

    @Override
    protected AbstractCall.ResponseProcessor getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    protected Uri getUri(Uri baseUri) {
        // The type goes into the path exactly as given, with no mapping to a remote path; an id of
        // 7 becomes the path segment "7".
        return baseUri.buildUpon()
                .appendPath("favorites")
                .appendPath(m_type)
                .appendPath(Long.toString(m_id))
                .build();
    }
}
