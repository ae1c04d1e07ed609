package com.cytefen.android.model.remote;

import com.cytefen.android.framework.network.ApiRequester;
import com.cytefen.android.framework.network.Requester;

import java.io.IOException;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * Executes HTTP Post Requests with a JSON body.
 */
public final class PostJsonRequester extends ApiRequester {
    public final JsonRequestHandler m_requestHandler;
    public final String m_workAppToken;

    /**
     * @param clientName client name for the Requester to be used in the User-Agent header
     * @param clientVersion client version for the Requester to be used in the User-Agent header
     */
    public PostJsonRequester(URL url, OkHttpClient client, String clientName, String clientVersion, String workAppToken, JsonRequestHandler requestHandler,
                             ResponseHandler responseHandler) {
        super(url, client, clientName, clientVersion, responseHandler);

        m_requestHandler = requestHandler;
        m_workAppToken = workAppToken;
    }

    @Override
    public void buildRequest(final Request.Builder builder) {
        super.buildRequest(builder);

        // Optional. When non-null it is sent as the x-smar-as-ctxt header after the base headers.
        if (m_workAppToken != null) {
            builder.addHeader("x-smar-as-ctxt", m_workAppToken);
        }

        // The body is streamed by fillInput when OkHttp writes the request. contentLength is not
        // overridden, so no length is known in advance.
        builder.post(new RequestBody() {

            @Override
            public MediaType contentType() {
                // Always declared as JSON. fillInput must write JSON to match.
                return Requester.getMEDIA_JSON();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                m_requestHandler.fillInput(sink.outputStream());
            }
        });
    }
}
