/*
 * Sends a sign-up POST to the server's internal/signup path, with the JSON body written by a
 * RequestHandler that one of four factory methods builds for email, Google, Azure or Apple
 * sign-up. Each factory captures its credential arguments in an anonymous RequestHandler whose
 * writeParams adds provider-specific fields in the middle of the shared fields that fillInput
 * writes. The reply goes through the inner ResponseHandler, which loads it into the single
 * SignUpResult made in the constructor. getResult hands back that same object, so it reflects the
 * server reply only after processResult has run.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.cytefen.android.framework.network.ApiRequester;
import com.cytefen.android.framework.network.Requester;
import com.cytefen.android.model.SignUpResult;
import com.cytefen.android.model.remote.RequesterFactory;
import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

public final class SignUpCall extends SimpleCall<SignUpResult> {
    public final RequestHandler m_requestHandler;
    public final SignUpResult m_result;

    public SignUpCall(CallContext context, RequestHandler requestHandler) {
        super(context, null);
        m_requestHandler = requestHandler;
        // One result object per call; the ResponseHandler fills it in place rather than replacing
        // it, so a reference taken from getResult before the request still sees the loaded data.
        m_result = new SignUpResult();
    }

    public static SignUpCall createEmail(CallContext context, final String email, final String firstName,
                                         final String lastName, String locale, String timezone, String trackingData) {
        return new SignUpCall(context, new RequestHandler(locale, timezone, trackingData) {
            @Override
            public void writeParams(JsonGenerator gen) throws IOException {
                gen.writeStringField("emailAddress", email);
                // The names are optional: a null name leaves its field out of the body entirely,
                // while the email address is written unconditionally.
                if (firstName != null) {
                    gen.writeStringField("firstName", firstName);
                }
                if (lastName != null) {
                    gen.writeStringField("lastName", lastName);
                }
            }
        });
    }

    public static SignUpCall createGoogle(CallContext context, final String googleToken, String locale,
                                          String timezone, String trackingData) {
        return new SignUpCall(context, new RequestHandler(locale, timezone, trackingData) {
            @Override
            public void writeParams(JsonGenerator gen) throws IOException {
                gen.writeStringField("googleAccessToken", googleToken);
            }
        });
    }

    public static SignUpCall createAzure(CallContext context, final String azureToken, String locale,
                                         String timezone, String trackingData) {
        return new SignUpCall(context, new RequestHandler(locale, timezone, trackingData) {
            @Override
            public void writeParams(JsonGenerator gen) throws IOException {
                gen.writeStringField("azureJWT", azureToken);
            }
        });
    }

    public static SignUpCall createApple(CallContext context, final String idToken, final String authCode,
                                         final String firstName, final String lastName,
                                         String locale, String timezone, String trackingData) {
        return new SignUpCall(context, new RequestHandler(locale, timezone, trackingData) {
            @Override
            public void writeParams(JsonGenerator gen) throws IOException {
                // An empty or null id token is left out rather than sent. The names are sent only
                // as a pair: if either is null, neither field is written.
                if (!TextUtils.isEmpty(idToken)) {
                    gen.writeStringField("appleIdToken", idToken);
                }
                if (null != firstName && null != lastName) {
                    gen.writeStringField("firstName", firstName);
                    gen.writeStringField("lastName", lastName);
                }
            }
        });
    }

    @Override
    public Uri getUri(Uri serverUri) {
        // The result is the server URI with /internal/signup appended and two query parameters,
        // c=2 and d set to Build.MODEL, the device model string.
        return serverUri.buildUpon()
                .appendPath("internal")
                .appendPath("signup")
                .appendQueryParameter("c", "2")
                .appendQueryParameter("d", Build.MODEL)
                .build();
    }

    @Override
    public Requester makeRequester(URL url, CallContext context, String mimeType) throws IOException {
        return RequesterFactory.makeApiPostJson(url, context, mimeType,
                m_requestHandler, new ResponseHandler());
    }

    public SignUpResult getResult() {
        return m_result;
    }

    public abstract static class RequestHandler implements ApiRequester.JsonRequestHandler {
        public final String m_locale;
        public final String m_timezone;
        public final String m_trackingData;

        public RequestHandler(String locale, String timezone, String trackingData) {
            m_locale = locale;
            m_timezone = timezone;
            m_trackingData = trackingData;
        }

        public abstract void writeParams(JsonGenerator gen) throws IOException;

        @Override
        public void fillInput(OutputStream stream) throws IOException {
            JsonGenerator gen = new JsonGenerator(stream);
            gen.writeStartObject();
            // Field order in the body is apiClient, level, locale, timezone, then the provider
            // fields from writeParams, then trackingData. Example for email:
            // {"apiClient":"2","level":"3","locale":...,"timezone":...,"emailAddress":...}.
            gen.writeStringField("apiClient", "2");
            gen.writeStringField("level", "3");
            gen.writeStringField("locale", m_locale);
            gen.writeStringField("timezone", m_timezone);
            writeParams(gen);
            // trackingData is optional and is omitted when null, unlike locale and timezone, which
            // are written unconditionally.
            if (m_trackingData != null) {
                gen.writeStringField("trackingData", m_trackingData);
            }
            // writeEnd closes the top-level object opened by writeStartObject before the generator
            // is closed.
            gen.writeEnd();
            gen.close();
        }
    }

    /**
     * Non-static so that processResult can write into the enclosing call's m_result.
     */
    public final class ResponseHandler extends com.cytefen.android.model.remote.requests.AbstractCall.ResponseHandler {
        @Override
        public void processResult(StructuredObject object, long rootToken) throws IOException {
            m_result.load(object, rootToken);
        }
    }
}
