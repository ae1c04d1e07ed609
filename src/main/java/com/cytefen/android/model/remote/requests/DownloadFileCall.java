/*
 * Defines how a raw download response reaches a processor. ResponseHandler hands the body stream
 * to the processor, wrapping that step in the processor's own transaction when it implements
 * Transactional. Error responses are handed to ErrorParser. DownloadFileCall adds no members
 * beyond these nested types.
 */
package com.cytefen.android.model.remote.requests;

import com.cytefen.android.framework.network.ErrorParser;
import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.model.remote.DownloadFileRequester;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

public abstract class DownloadFileCall<T> implements Callable<T> {

    public interface ResponseProcessor {
        /**
         * Handles the downloaded file.
         * @param in a stream containing the contents of the downloaded file
         * @throws IOException
         */
        void processResult(InputStream in) throws IOException;
    }

    public static class ResponseHandler implements DownloadFileRequester.ResponseHandler {
        public final ResponseProcessor m_processor;

        public ResponseHandler(ResponseProcessor processor) {
            m_processor = processor;
        }

        @Override
        public final void onSuccess(InputStream responseStream)
                throws IOException, Transactional.AbortedException {
            // On the Transactional path the steps are init, process, end, then close in finally.
            // If processResult throws, end is skipped, but close still runs.
            if (!(m_processor instanceof Transactional)) {
                processResult(responseStream);
            } else {
                Transactional trx = (Transactional) m_processor;
                trx.init();
                try {
                    processResult(responseStream);
                    trx.end();
                } finally {
                    trx.close();
                }
            }
        }

        @Override
        public final void onError(int responseCode, String contentType) throws IOException {
            // With no response body, ErrorParser gets null for the stream.
            ErrorParser.parseRemoteError(responseCode, contentType, null);
        }

        @Override
        public final void onError(int responseCode, String contentType, InputStream responseStream)
                throws IOException {
            ErrorParser.parseRemoteError(responseCode, contentType, responseStream);
        }

        /**
         * onSuccess is final but this method is not, so a subclass can change body handling and
         * still keep the transaction wrapping. A null processor means the body is ignored.
         */
        public void processResult(InputStream responseStream) throws IOException {
            if (m_processor != null) {
                m_processor.processResult(responseStream);
            }
        }
    }

}
