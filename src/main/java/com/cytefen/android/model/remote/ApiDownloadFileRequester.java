/*
 * An ApiRequester variant that adds caller-supplied headers to the request and passes a successful
 * response body, as a raw stream, to a pluggable ResponseProcessor instead of parsing it as JSON.
 * Its ResponseHandler treats the JSON success path as an error. On the stream path, a processor
 * that also implements Transactional has its processing bracketed by init(), end() and close(),
 * and close() runs even when processing throws.
 */
package com.cytefen.android.model.remote;

import com.cytefen.android.framework.network.ApiRequester;
import com.cytefen.android.framework.util.Transactional;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class ApiDownloadFileRequester extends ApiRequester {
    public final Map<String, String> m_additionalHeaders;

    public ApiDownloadFileRequester(URL url, Map<String, String> headers, OkHttpClient client, String clientName,
                             String clientVersion, ResponseHandler responseHandler) {
        super(url, client, clientName, clientVersion, responseHandler);
        // May be null, in which case buildRequest adds no extra headers.
        m_additionalHeaders = headers;
    }

    @Override
    public void buildRequest(Request.Builder builder) {
        // The base headers go first; addHeader appends, so a name already set by the base call
        // ends up with two values rather than being replaced.
        super.buildRequest(builder);

        // Add headers.
        if (m_additionalHeaders != null) {
            for (Map.Entry<String, String> header : m_additionalHeaders.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * The class that handles the error and success responses for this requester
     */
    public static class ResponseHandler extends ApiRequester.ResponseHandler {
        public final ResponseProcessor m_processor;

        public ResponseHandler(ResponseProcessor processor) {
            m_processor = processor;
        }

        @Override
        public final void onSuccess(final StructuredObject response) throws IOException, Transactional.AbortedException {
            // This requester expects a non-JSON body, so reaching the structured-object path is
            // treated as a programming error.
            throw new IllegalStateException("success response should not have JSON");
        }

        @Override
        public final void onSuccess(final InputStream stream, final Response response)
                throws IOException, Transactional.AbortedException {
            if (!(m_processor instanceof Transactional)) {
                processResult(stream);
            } else {
                final Transactional transactional = (Transactional)m_processor;

                transactional.init();

                try {
                    processResult(stream);
                    // end() is reached only when processResult returns normally; if it throws,
                    // close() still runs but end() is skipped.
                    transactional.end();
                } finally {
                    transactional.close();
                }
            }
        }

        public void processResult(final InputStream stream) throws IOException {
            // With no processor the stream is left unread.
            if (m_processor != null) {
                m_processor.processResult(stream);
            }
        }

        @Override
        public void onSuccess(final Response response) throws IOException, Transactional.AbortedException {
        }

    }

    public interface ResponseProcessor {
        void processResult(final InputStream stream) throws IOException;
    }
}
