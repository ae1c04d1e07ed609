/*
 * Base for DELETE calls that return no value. makeRequester is final and builds a delete requester
 * wrapping the processor from getResponseProcessor, and getResult is final and returns null.
 * Subclasses therefore cannot change the HTTP method or the result, only what getResponseProcessor
 * supplies.
 */
package com.cytefen.android.model.remote.requests;

import com.cytefen.android.framework.network.Requester;
import com.cytefen.android.model.remote.RequesterFactory;

import java.io.IOException;
import java.net.URL;

public abstract class SimpleDeleteCall extends com.cytefen.android.model.remote.requests.SimpleCall<Void> {
    public SimpleDeleteCall(SessionCallContext context) {
        super(context);
    }

    public SimpleDeleteCall(CallContext context, String token) {
        super(context, token);
    }

    @Override
    public final Requester makeRequester(URL url, CallContext context, String mimeType) throws IOException {
        return RequesterFactory.makeApiDelete(url, context, mimeType, new com.cytefen.android.model.remote.requests.AbstractCall.ResponseHandler(getResponseProcessor()));
    }

    @Override
    public final Void getResult() {
        return null;
    }
}
