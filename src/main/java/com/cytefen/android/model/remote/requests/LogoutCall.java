/*
 * Ends a session by sending the given auth token to internal/auth through SimpleDeleteCall;
 * getResponseProcessor returns null, so nothing in this class handles the response.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

/**
 * Expires the authorization token passed in.
 */
public final class LogoutCall extends SimpleDeleteCall {

    public LogoutCall(CallContext context, String authToken) {
        super(context, authToken);
    }

    @Override
    protected Uri getUri(Uri base) {
        return base
                .buildUpon()
                .appendPath("internal")
                .appendPath("auth")
                .build();
    }

    @Override
    protected AbstractCall.ResponseProcessor getResponseProcessor() {
        return null; 
    }
}
