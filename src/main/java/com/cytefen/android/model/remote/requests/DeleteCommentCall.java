/*
 * Deletes one comment through SimpleDeleteCall. It targets sheets/{sheetId}/comments/{id} under
 * the base URI and reports through the given processor.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

/**
 * Delete comment.
 */
public final class DeleteCommentCall extends SimpleDeleteCall {
    public final long m_sheetId;
    public final long m_id;
    public final AbstractCall.ResponseProcessor m_responseProcessor;

    public DeleteCommentCall(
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
        // For example, sheet 5 and comment 9 give a path ending in sheets/5/comments/9.
        return base.buildUpon()
                .appendPath("sheets")
                .appendPath(Long.toString(m_sheetId))
                .appendPath("comments")
                .appendPath(Long.toString(m_id))
                .build();
    }
}
