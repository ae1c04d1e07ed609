package com.cytefen.android.model.remote.requests;

import android.net.Uri;

/**
 * Delete attachment (and all of its versions).
 */
public final class DeleteAttachmentCall extends SimpleDeleteCall {
    public final long m_sheetId;
    public final long m_id;
    public final AbstractCall.ResponseProcessor m_responseProcessor;

    public DeleteAttachmentCall(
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
        // Targets the versions collection, so every version goes. For sheet 5 and attachment 9
        // this is base/sheets/5/attachments/9/versions.
        return base.buildUpon()
                .appendPath("sheets")
                .appendPath(Long.toString(m_sheetId))
                .appendPath("attachments")
                .appendPath(Long.toString(m_id))
                .appendPath("versions")
                .build();
    }
}
