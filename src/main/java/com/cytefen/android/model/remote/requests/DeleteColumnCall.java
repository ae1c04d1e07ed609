/*
 * Deletes one column with an API DELETE to sheets/{sheetId}/columns/{columnId}. The response goes
 * through ColumnEditCall's ResponseHandler, which has no processor here and so reads nothing from
 * the body.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.framework.network.Requester;
import com.cytefen.android.model.remote.RequesterFactory;

import java.net.URL;

/**
 * Delete column.
 */
public final class DeleteColumnCall extends ColumnEditCall {
    /**
     * This field hides ColumnEditCall.m_columnId. It is the column being deleted, and the
     * inherited Long is left untouched by this class.
     */
    public final long m_columnId;

    public DeleteColumnCall(
            SessionCallContext context,
            long sheetId,
            long columnId,
            boolean isKMMEngineEnabled) {
        // Passing a null processor makes the inherited handler return early on every response.
        super(context, sheetId, null, isKMMEngineEnabled);
        m_columnId = columnId;
    }

    @Override
    public Uri getUri(Uri base) {
        return base.buildUpon()
                .appendPath("sheets")
                .appendPath(Long.toString(m_sheetId))
                .appendPath("columns")
                .appendPath(Long.toString(m_columnId))
                .build();
    }

    @Override
    public Requester makeRequester(URL url, CallContext context, String token) {
        return RequesterFactory.makeApiDelete(
                url, context, token,
                new ResponseHandler());
    }

    @Override
    public Boolean getResult() {
        // Always null, so callers get no result value from this call.
        return null;
    }
}
