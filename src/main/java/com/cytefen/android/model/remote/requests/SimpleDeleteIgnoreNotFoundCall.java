package com.cytefen.android.model.remote.requests;

import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.framework.util.Transactional;

import java.io.IOException;

/**
 * Delete call that treats a missing object as success and reports it through onObjectNotFound.
 */
public abstract class SimpleDeleteIgnoreNotFoundCall extends SimpleDeleteCall {

    SimpleDeleteIgnoreNotFoundCall(SessionCallContext ctx) {
        super(ctx);
    }

    /**
     * Semantic change where an object not found error is interpreted as a success.
     */
    @Override
    public Void call() throws IOException, Transactional.AbortedException {
        try {
            return super.call();
        } catch (CallException e) {
            // 1006: object not found
            if (!e.hasCytefenError() || e.getErrorCode() != 1006) {
                // Any other failure, including one without a Cytefen error, still propagates.
                throw e;
            }

            // Not-found is reported to the processor, and the call then returns null, the same
            // result as a successful delete.
            getResponseProcessor().onObjectNotFound();
            return null;
        }
    }

    /**
     * The suspending request() takes not-found as success in the same way.
     */
    @Override
    protected Void onRequestFailed(CallException e) throws CallException {
        if (!e.hasCytefenError() || e.getErrorCode() != 1006) {
            throw e;
        }
        getResponseProcessor().onObjectNotFound();
        return null;
    }

    @Override
    protected abstract ResponseProcessor getResponseProcessor();

    /** Callbacks used by delete calls */
    public interface ResponseProcessor extends AbstractCall.ResponseProcessor {
        /**
         * The object doesn't exist
         */
        void onObjectNotFound();
    }
}
