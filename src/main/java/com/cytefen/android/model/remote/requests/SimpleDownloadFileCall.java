/*
 * Downloads a file synchronously: call resolves the URI against the context's server URI, builds a
 * download requester with any extra headers and a ResponseHandler wrapping the processor, runs it,
 * then returns the processor's result. The processor both consumes the downloaded data and holds
 * the value returned, so it is shared between the requester and call. Subclasses provide getUri
 * and may override getAdditionalHeaders.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.framework.network.Requester;
import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.model.remote.RequesterFactory;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class SimpleDownloadFileCall<T> extends DownloadFileCall<T> {

    public final CallContext m_context;
    public final ResponseProcessor<T> m_responseProcessor;

    public interface ResponseProcessor<T> extends DownloadFileCall.ResponseProcessor {
        T getResult();
    }

    public SimpleDownloadFileCall(CallContext context, ResponseProcessor<T> responseProcessor) {
        m_context = context;
        m_responseProcessor = responseProcessor;
    }

    @Override
    public final T call() throws IOException, Transactional.AbortedException {
        Uri uri = getUri(m_context.getServerUri());
        // A null URI fails fast with a descriptive NullPointerException before any requester is
        // built or logged.
        if (uri == null) {
            throw new NullPointerException("uri cannot be null");
        }

        Requester requester = RequesterFactory.makeDownloadFile(
                new URL(uri.toString()),
                getAdditionalHeaders(),
                m_context,
                new ResponseHandler(m_responseProcessor));
        Logger.d("Starting download %s", uri);
        requester.execute();

        // The result is read only after execute returns, so the processor must have stored it by
        // then; nothing else in call produces a value.
        return m_responseProcessor.getResult();
    }

    /**
     * Default adds no headers; a new empty map is returned on each call, so callers may add to it.
     */
    public Map<String, String> getAdditionalHeaders() throws IOException {
        return new HashMap<>();
    }

    public abstract Uri getUri(Uri serverUri) throws IOException;
}
