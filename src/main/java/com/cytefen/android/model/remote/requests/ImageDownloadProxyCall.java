package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.util.UrlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Proxy call that chooses the appropriate downloader for the given URL.
 */
public final class ImageDownloadProxyCall<T> implements Callable<T> {

    public interface ResponseProcessor<T> {
        void processResult(InputStream inputStream) throws IOException;

        T getResult();
    }

    public final Callable<T> m_callable;
    public final ResponseProcessor<T> m_responseProcessor;

    /**
     * Creates a proxy call that chooses the appropriate downloader for the given URL.
     *
     * @param context         the session context to use for the call
     * @param url             the image url being fetched
     * @param responseProcessor the response processor to use for the call
     */
    public ImageDownloadProxyCall(SessionCallContext context, String url, ResponseProcessor<T> responseProcessor) {
        // The adapters below read this field only when the download delivers data, so it is set by
        // then.
        m_responseProcessor = responseProcessor;

        Uri uri = Uri.parse(url);
        // Only Cytefen URIs go through ApiDownloadImageCall. Every other URL, and a null parse
        // result, goes through DownloadImageCall.
        if (uri != null && UrlUtil.isCytefenUri(uri)) {
            // Forwards to the caller's processor, so callers see one interface whichever
            // downloader is chosen.
            ApiDownloadImageCall.ResponseProcessor<T> apiResponseProcessor = new ApiDownloadImageCall.ResponseProcessor<T>() {
                @Override
                public void processResult(InputStream inputStream) throws IOException {
                    m_responseProcessor.processResult(inputStream);
                }

                @Override
                public T getResult() {
                    return m_responseProcessor.getResult();
                }
            };
            m_callable = new ApiDownloadImageCall<>(context, url, apiResponseProcessor);
        } else {
            DownloadImageCall.ResponseProcessor<T> downloadImageResponseProcessor = new DownloadImageCall.ResponseProcessor<T>() {
                @Override
                public void processResult(InputStream inputStream) throws IOException {
                    m_responseProcessor.processResult(inputStream);
                }

                @Override
                public T getResult() {
                    return m_responseProcessor.getResult();
                }
            };
            m_callable = new DownloadImageCall<>(context, url, downloadImageResponseProcessor);
        }
    }

    /**
     * IOException and AbortedException are rethrown unchanged. Any other exception, including a
     * RuntimeException, is wrapped in a new RuntimeException.
     */
    @Override
    public T call() throws IOException, Transactional.AbortedException {
        T result;
        try {
            result = m_callable.call();
        } catch (IOException | Transactional.AbortedException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        return result;
    }
}
