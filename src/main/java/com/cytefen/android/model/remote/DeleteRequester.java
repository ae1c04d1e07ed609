package com.cytefen.android.model.remote;

import com.cytefen.android.framework.network.ApiRequester;

import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Executes HTTP DELETE Requests
 */
public final class DeleteRequester extends ApiRequester {
    /**
     * Optional. When non-null it is sent as the x-smar-as-ctxt header on top of the base headers.
     */
    public final String m_workAppToken;

    /**
     * @param name client name for the Requester to be used in the User-Agent header
     * @param version client version for the Requester to be used in the User-Agent header
     */
    public DeleteRequester(URL url, OkHttpClient client, String name, String version, String workApp,
                    ResponseHandler responseHandler) {
        super(url, client, name, version, responseHandler);
        m_workAppToken = workApp;
    }

    @Override
    public void buildRequest(final Request.Builder builder) {
        super.buildRequest(builder);

        if (m_workAppToken != null) {
            builder.addHeader("x-smar-as-ctxt", m_workAppToken);
        }

        // The method is set after all headers have been added.
        builder.delete();
    }
}
