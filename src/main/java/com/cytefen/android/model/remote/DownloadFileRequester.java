package com.cytefen.android.model.remote;

import com.cytefen.android.framework.network.Requester;
import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.util.Assume;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Executes HTTP Download Requests
 */
public final class DownloadFileRequester extends Requester {

    /**
     * Receives the body stream on success and the code, message and optional JSON error body on
     * failure.
     */
    public final ResponseHandler m_responseHandler;
    public final Map<String, String> m_additionalHeaders;

    public DownloadFileRequester(final URL url, final Map<String, String> headers, final OkHttpClient client,
                                 final String clientName, final ResponseHandler responseHandler) {
        super(url, client, clientName);
        m_responseHandler = responseHandler;
        m_additionalHeaders = headers;
    }

    @Override
    public void buildRequest(final Request.Builder builder) {
        // This does not call super.buildRequest, so the request carries only GET and the headers
        // added below.
        builder.get();

        if (m_additionalHeaders != null) {
            // addHeader appends, so duplicate names from the map are all sent. A null map adds
            // nothing.
            for (Map.Entry<String, String> header : m_additionalHeaders.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
    }

    @Override
    public void readSuccessResponse(final Response response) throws IOException, Transactional.AbortedException {
        // The body is asserted non-null. The handler owns reading the stream.
        InputStream stream = Assume.notNull(response.body()).byteStream();

        m_responseHandler.onSuccess(stream);
    }

    @Override
    public void readErrorResponse(final Response response) throws IOException {
        int responseCode = response.code();
        String responseMessage = response.message();
        ResponseBody responseBody = Assume.notNull(response.body());

        // Only JSON error bodies are passed on as a stream. Other error bodies are not read, and
        // the handler gets just the code and message.
        if (Requester.Companion.isMediaJson(responseBody.contentType())) {
            InputStream stream = responseBody.byteStream();

            m_responseHandler.onError(responseCode, responseMessage, stream);
        } else {
            m_responseHandler.onError(responseCode, responseMessage);
        }
    }

    /**
     * Provides a means for the handler to respond to success and error files download responses.
     */
    public interface ResponseHandler {

        /**
         * Called to provide the request handler with an input stream containing the response data.
         * @param stream input stream containing the file contents.
         */
        void onSuccess(InputStream stream) throws IOException, Transactional.AbortedException;

        /**
         * Called to provide the request handler with error response data.
         * @param responseCode HTTP response code.
         * @param responseMessage HTTP response message.
         */
        void onError(int responseCode, String responseMessage) throws IOException;

        /**
         * Called to provide the request handler with error response data.
         * @param responseCode HTTP response code.
         * @param responseMessage HTTP response message.
         * @param errorDetails JSON error response body
         */
        void onError(int responseCode, String responseMessage, InputStream errorDetails) throws IOException;

    }
}
