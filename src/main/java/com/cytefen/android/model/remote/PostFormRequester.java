package com.cytefen.android.model.remote;

import com.cytefen.android.framework.network.ApiRequester;
import com.cytefen.android.framework.network.Requester;

import java.net.URL;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Special-purpose requester for making direct form data-based post requests.
 */
final class PostFormRequester extends ApiRequester {

    /**
     * The list of form key-value parameters.
     */
    private final Iterable<Requester.Param> m_form;

    /**
     * The form is iterated each time buildRequest runs, so it is not copied here.
     */
    PostFormRequester(URL url, OkHttpClient client, String token, String userAgent, Iterable<Requester.Param> form, ResponseHandler responseHandler) {
        super(url, client, token, userAgent, responseHandler);
        m_form = form;
    }

    /**
     * Add POST method specification and form data to the provided request builder.
     *
     * @param requestBuilder the OkHttp Request builder to initialize with the proper method type and data
     */
    @Override
    protected void buildRequest(Request.Builder requestBuilder) {
        super.buildRequest(requestBuilder);
        FormBody.Builder formBuilder = new FormBody.Builder();
        // FormBody URL-encodes each key and value. Pairs are sent in iteration order, and
        // duplicate keys are kept.
        for (Requester.Param param : m_form) {
            formBuilder.add(param.getKey(), param.getValue());
        }
        requestBuilder.post(formBuilder.build());
    }
}
