package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

/**
 * Remote call to get a new cookie from the backend.
 */
public class GetCookieCall extends SimpleGetCall<String> {
    public interface ResponseProcessor extends SimpleGetCall.ResponseProcessor<String> {
        /**
         * expirationTimeMilliseconds is an absolute wall-clock time in milliseconds, not a
         * duration.
         */
        void setResult(String cookie, long expirationTimeMilliseconds);
    }

    public final SessionCallContext m_context;
    public final ResponseProcessor m_responseProcessor;
    public long m_currentTimeMillis;

    /**
     * Remote call to get a new cookie from the backend.
     *
     * @param context context to use for the call
     * @param responseProcessor the interface to handle the response
     */
    public GetCookieCall(SessionCallContext context, ResponseProcessor responseProcessor) {
        super(context);
        m_context = context;
        m_responseProcessor = responseProcessor;
    }

    @Override
    public Uri getUri(Uri partialUri) {
        // Taken when the URI is built, just before the request goes out, so the expiry is measured
        // from the send time rather than the receive time and never lands later than the server
        // meant.
        m_currentTimeMillis = System.currentTimeMillis();
        // partialUri is ignored; the path hangs directly off the server root as internal/cookie.
        return m_context.getServerUri().buildUpon().appendPath("internal").appendPath("cookie").build();
    }

    @Override
    public void processResult(StructuredObject object, long token) throws IOException {
        String cookie = JsonUtil.parseStringValue("value", object, object.getMapFieldValueToken(token, "value"));
        long expiresInMillis = JsonUtil.parseLongValue("expiresInMillis", object,
                object.getMapFieldValueToken(token, "expiresInMillis"));
        // Turns the relative lifetime into an absolute time in milliseconds, e.g. built at
        // 1,000,000 with expiresInMillis 3,600,000 gives 4,600,000.
        long expirationTime = m_currentTimeMillis + expiresInMillis;

        // notify response processor
        if (null != m_responseProcessor) {
            m_responseProcessor.setResult(cookie, expirationTime);
        }
    }

    @Override
    public SimpleGetCall.ResponseProcessor<String> getResponseProcessor() {
        return m_responseProcessor;
    }
}
