package com.cytefen.android.model.remote.requests;

import com.cytefen.android.model.remote.MultipartPostJsonRequester;
import com.cytefen.android.framework.network.Requester;
import com.cytefen.android.model.remote.RequesterFactory;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.net.URL;
import java.util.List;

/**
 * Base class for all API calls that make HTTP multipart/mime POST requests.
 */
abstract class MultipartPostCall<T> extends SimpleCall<T> {

    MultipartPostCall(SessionCallContext context) {
        super(context);
    }

    @Override
    protected final T getResult() {
        // When a subclass supplies no processor, the call's result is null.
        MultipartPostCall.ResponseProcessor<T> responseProcessor = this.getResponseProcessor_2();
        return responseProcessor != null ? responseProcessor.getResult() : null;
    }

    @Override
    protected Requester makeRequester(URL url, CallContext context, String authToken) throws IOException {
        // Parts are gathered before the requester exists, so a failure in getParts throws before
        // any request is built.
        List<MultipartPostJsonRequester.PartInfo> parts = this.getParts();
        return RequesterFactory.makeApiMultiPartPost(url, context, authToken, parts,
                new AbstractCall.ResponseHandler(this.getResponseProcessor_2()) {
                    @Override
                    protected void processResult(StructuredObject result, long multiplexId) throws IOException {
                        MultipartPostCall.this.processResult(result, multiplexId);
                    }
                });
    }

    protected abstract void processResult(StructuredObject input, long multiplexId) throws IOException;

    protected abstract MultipartPostCall.ResponseProcessor<T> getResponseProcessor_2();

    protected abstract List<MultipartPostJsonRequester.PartInfo> getParts() throws IOException;

    public interface ResponseProcessor<T> extends AbstractCall.ResponseProcessor {
        T getResult();
    }
}
