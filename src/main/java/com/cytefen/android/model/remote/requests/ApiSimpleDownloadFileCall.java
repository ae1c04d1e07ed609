/*
 * Runs an API file download as a Callable. A subclass supplies the target URI, built from the
 * session's server base, and may add request headers. call() then builds a requester through
 * RequesterFactory with a ResponseHandler that wraps the processor, executes it, and returns what
 * the processor collected. The processor is the only state that the handler and the final
 * getResult share.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.framework.network.Requester;
import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.model.remote.ApiDownloadFileRequester;
import com.cytefen.android.model.remote.RequesterFactory;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class ApiSimpleDownloadFileCall<T> implements Callable<T> {

    public interface ResponseProcessor<T> extends ApiDownloadFileRequester.ResponseProcessor {
        public T getResult();
    }

    public final SessionCallContext m_context;
    public final ResponseProcessor<T> m_responseProcessor;

    public ApiSimpleDownloadFileCall(SessionCallContext context, ResponseProcessor<T> responseProcessor) {
        m_context = context;
        m_responseProcessor = responseProcessor;
    }

    @Override
    public final T call() throws IOException, Transactional.AbortedException {
        Uri uri = getUri(m_context.getServerUri());

        if (uri == null) {
            throw new NullPointerException("uri cannot be null");
        }

        // new URL throws MalformedURLException, which is an IOException, if the URI is not
        // absolute. Extra headers are requested once for each call.
        Requester requester = RequesterFactory.makeApiDownloadFile(new URL(uri.toString()), getAdditionalHeaders(),
                new ApiDownloadFileRequester.ResponseHandler(m_responseProcessor), m_context);
        Logger.d("Starting download %s", uri);
        requester.execute();

        // The result is read only after execute returns, so the processor must have stored it
        // while it handled the response.
        return m_responseProcessor.getResult();
    }


    public abstract Uri getUri(Uri base) throws IOException;

    /**
     * The default returns a new, empty, mutable map on each call. Subclasses override this to add
     * headers.
     */
    public Map<String, String> getAdditionalHeaders() throws IOException {
        return new HashMap<String, String>();
    }
}
