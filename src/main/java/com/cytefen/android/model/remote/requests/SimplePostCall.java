package com.cytefen.android.model.remote.requests;

import com.cytefen.android.framework.network.Requester;
import com.cytefen.android.model.remote.RequesterFactory;
import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

/**
 * POST call whose JSON body comes from the subclass's fillInput. Parsing goes to the subclass's
 * processResult.
 */
public abstract class SimplePostCall<T> extends SimpleCall<T> {
    public interface ResponseProcessor<T> extends AbstractCall.ResponseProcessor {
        T getResult();
    }

    public SimplePostCall(SessionCallContext context) {
        super(context);
    }

    /** Writes the body; by default through fillInput(JsonGenerator) on the stream. */
    public void fillInput(OutputStream stream) throws IOException {
        fillInput(new JsonGenerator(stream));
    }

    /** Subclasses override this or fillInput(OutputStream). */
    protected void fillInput(JsonGenerator generator) throws IOException {
    }

    protected abstract void processResult(StructuredObject object, long rootToken) throws IOException;

    public abstract ResponseProcessor<T> getResponseProcessor();

    @Override
    public final Requester makeRequester(URL url, CallContext context, String mimeType) {
        final ResponseProcessor<T> responseProcessor = getResponseProcessor();
        // fillInput is passed as a method reference, so the body is written only when the
        // requester sends it.
        return RequesterFactory.makeApiPostJson(url, context, mimeType, this::fillInput, new AbstractCall.ResponseHandler(responseProcessor) {
            @Override
            public void processResult(StructuredObject object, long rootToken) throws IOException {
                SimplePostCall.this.processResult(object, rootToken);
            }
        });
    }

    @Override
    public final T getResult() {
        final ResponseProcessor<T> responseProcessor = getResponseProcessor();
        // A null processor yields a null result, not an exception.
        return responseProcessor != null ? responseProcessor.getResult() : null;
    }
}
