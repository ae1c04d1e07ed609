/*
 * Deletes one comment thread through SimpleDeleteCall. It targets
 * sheets/{sheetId}/discussions/{id} under the base URI and reports through the given processor.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

/**
 * Delete comment thread.
 */
public final class DeleteCommentThreadCall extends SimpleDeleteCall {
    public final long m_sheetId;
    public final long m_id;
    public final AbstractCall.ResponseProcessor m_responseProcessor;

    public DeleteCommentThreadCall(
            SessionCallContext context,
            long sheetId,
            long id,
            AbstractCall.ResponseProcessor responseProcessor) {
        super(context);
        m_sheetId = sheetId;
        m_id = id;

        m_responseProcessor = responseProcessor;
    }

    @Override
    public AbstractCall.ResponseProcessor getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    public Uri getUri(Uri base) {
        // The path segment is "discussions". For example, sheet 5 and thread 9 give a path ending
        // in sheets/5/discussions/9.
        return base.buildUpon()
                .appendPath("sheets")
                .appendPath(Long.toString(m_sheetId))
                .appendPath("discussions")
                .appendPath(Long.toString(m_id))
                .build();
    }
}
