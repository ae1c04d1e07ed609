/*
 * Deletes one home item by appending the mapped remote path for its type, then its id, to the base
 * URI. The type is mapped once in the constructor.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

/** Deletes a home item of the given type. */
public final class DeleteHomeItemCall extends SimpleDeleteCall {
    public DeleteHomeItemCall(SessionCallContext context, String type, long id,
            AbstractCall.ResponseProcessor responseProcessor) {
        super(context);
        m_type = RemotePathLookup.getRemotePath(type);
        m_id = id;
        m_responseProcessor = responseProcessor;
    }

    @Override
    protected AbstractCall.ResponseProcessor getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    protected Uri getUri(Uri base) {
        // For id 42 the URI is base, then the mapped path, then 42; the id is written in decimal.
        return base.buildUpon().appendPath(m_type).appendPath(Long.toString(m_id)).build();
    }

    private final String m_type;
    private final long m_id;
    private final AbstractCall.ResponseProcessor m_responseProcessor;
}
