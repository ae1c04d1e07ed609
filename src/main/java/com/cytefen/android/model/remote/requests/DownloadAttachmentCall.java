/*
 * Downloads an attachment in two steps. First an info call, chosen by sheet id or by post-list
 * action id, fetches the attachment's metadata, and InfoResponseProcessor copies its "url" into
 * m_url. Then the inner DownloadCall parses m_url and downloads the file, returning the caller's
 * processor result. The two steps share m_url, so call() must run the info call first.
 */
package com.cytefen.android.model.remote.requests;

import android.annotation.SuppressLint;
import android.net.Uri;

import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class DownloadAttachmentCall<T> implements Callable<T> {
    public interface ResponseProcessor<T> extends SimpleDownloadFileCall.ResponseProcessor<T> {
    }

    public final SimpleCall<Void> m_getInfoCall;
    /**
     * Mutable and null until the info call has set it. DownloadCall reads it.
     */
    public String m_url;
    public final DownloadCall m_downloadCall;

    public final class InfoResponseProcessor implements GetAttachmentInfoResponseProcessor<Void> {
        @Override
        public void setInfo(StructuredObject so, long tValue) throws IOException {
            // The download address is the "url" field of the info object that
            // GetAttachmentInfoCall or PostListActionViewAttachmentInfoCall passes to setInfo.
            long tUrlValue = so.getMapFieldValueToken(tValue, "url");

            m_url = JsonUtil.parseStringValue("url", so, tUrlValue);
        }

        /**
         * The info step returns nothing and is used only to set m_url.
         */
        @Override
        public Void getResult() {
            return null;
        }
    }

    @SuppressLint("LambdaLast")
    public DownloadAttachmentCall(
            SessionCallContext context,
            long sheetId,
            long id,
            ResponseProcessor<T> responseProcessor) {
        m_getInfoCall = new GetAttachmentInfoCall<Void>(context, sheetId, id, new InfoResponseProcessor());
        m_downloadCall = new DownloadCall(context, responseProcessor);
    }

    @SuppressLint("LambdaLast")
    public DownloadAttachmentCall(
            SessionCallContext context,
            String postListActionId,
            long id,
            ResponseProcessor<T> responseProcessor) {
        // This constructor differs from the sheet-based one only in how the info is fetched. The
        // download step is built the same way.
        m_getInfoCall = new PostListActionViewAttachmentInfoCall<Void>(
                context, postListActionId, id, new InfoResponseProcessor());
        m_downloadCall = new DownloadCall(context, responseProcessor);
    }

    @Override
    public T call() throws IOException, Transactional.AbortedException {
        m_getInfoCall.call(); // side effect is that m_url is set
        return m_downloadCall.call();
    }

    public class DownloadCall extends SimpleDownloadFileCall<T> {
        public DownloadCall(CallContext context, SimpleDownloadFileCall.ResponseProcessor<T> responseProcessor) {
            super(context, responseProcessor);
        }

        @Override
        public Uri getUri(Uri base) throws IOException {
            return getDownloadUri();
        }

        public Uri getDownloadUri() throws IOException {
            // The URL from the info response is used as it is, and the base URI is ignored.
            Uri uri = Uri.parse(m_url);
            if (uri == null) {
                throw new IOException("invalid URL " + m_url);
            }
            return uri;
        }
    }
}
