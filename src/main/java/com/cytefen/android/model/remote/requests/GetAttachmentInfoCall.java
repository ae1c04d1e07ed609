/*
 * Fetches metadata for one sheet attachment with a GET to sheets/{sheetId}/attachments/{id},
 * adding a date-format query parameter. It hands the whole response object to the processor's
 * setInfo, and DownloadAttachmentCall uses it to get the download url.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.model.util.CommonCallUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

/**
 * Get attachment info.
 */
public final class GetAttachmentInfoCall<T> extends SimpleGetCall<T> {
    public final long m_sheetId;
    public final long m_id;
    public final GetAttachmentInfoResponseProcessor<T> m_responseProcessor;

    public GetAttachmentInfoCall(
            SessionCallContext context,
            long sheetId,
            long id,
            GetAttachmentInfoResponseProcessor<T> responseProcessor) {
        super(context);
        m_sheetId = sheetId;
        m_id = id;

        m_responseProcessor = responseProcessor;
    }

    @Override
    public GetAttachmentInfoResponseProcessor<T> getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    public Uri getUri(Uri base) {
        Uri.Builder builder = base.buildUpon()
                .appendPath("sheets")
                .appendPath(Long.toString(m_sheetId))
                .appendPath("attachments")
                .appendPath(Long.toString(m_id));
        // The date-format parameter from CommonCallUtil is added after the path is complete.
        builder = CommonCallUtil.addDateFormatQueryParam(builder);
        return builder.build();
    }

    @Override
    public void processResult(StructuredObject so, long token) throws IOException {
        // The root token goes to setInfo unchanged, with no unwrapping of a "result" field as
        // AddShareCall does.
        m_responseProcessor.setInfo(so, token);
    }
}
