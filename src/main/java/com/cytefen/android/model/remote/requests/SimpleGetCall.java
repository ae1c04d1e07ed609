/*
 * Base for GET calls whose reply is parsed by the subclass. makeRequester wraps the processor from
 * getResponseProcessor in an anonymous ResponseHandler whose processResult forwards to this call's
 * abstract processResult, and getResult reads the value back from the processor. Both are final,
 * so subclasses provide only the URI, the parsing and the processor.
 */
package com.cytefen.android.model.remote.requests;

import com.cytefen.android.framework.network.Requester;
import com.cytefen.android.model.remote.RequesterFactory;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.net.URL;

public abstract class SimpleGetCall<T> extends SimpleCall<T> {
    public interface ResponseProcessor<T> extends AbstractCall.ResponseProcessor {
        T getResult();
    }

    public SimpleGetCall(SessionCallContext context) {
        super(context);
    }

    public SimpleGetCall(CallContext context, String verificationId) {
        super(context, verificationId);
    }

    protected abstract void processResult(StructuredObject object, long rootToken) throws IOException;

    protected abstract ResponseProcessor<T> getResponseProcessor();

    @Override
    public final Requester makeRequester(URL url, CallContext context, String mimeType) {
        // getResponseProcessor is called here and again in getResult, so it should return the same
        // instance both times for the result read to match the one that received the reply.
        final ResponseProcessor<T> responseProcessor = getResponseProcessor();
        return RequesterFactory.makeApiGet(url, context, mimeType, new AbstractCall.ResponseHandler(responseProcessor) {
            @Override
            public void processResult(StructuredObject object, long rootToken) throws IOException {
                SimpleGetCall.this.processResult(object, rootToken);
            }
        });
    }

    @Override
    public final T getResult() {
        final ResponseProcessor<T> responseProcessor = getResponseProcessor();
        // A null processor gives a null result instead of a NullPointerException.
        return responseProcessor != null ? responseProcessor.getResult() : null;
    }
}
