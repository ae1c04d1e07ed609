/*
 * Base type for remote calls, each a Callable producing a result, plus a shared ResponseHandler
 * that turns a successful response into calls on overridable processResult hooks. There are two
 * success paths: a StructuredObject path that walks parser tokens, and an OkHttp Response path
 * that decodes the body with Moshi into a map. In both, when the processor also implements
 * Transactional, processing is bracketed by init and end, and close runs in a finally block. As a
 * result end is reached only after processResult succeeds, while close always runs. Subclasses
 * override whichever processResult variant matches the path they use.
 */
package com.cytefen.android.model.remote.requests;

import com.cytefen.android.apiclientprovider.MoshiProviderKt;
import com.cytefen.android.framework.network.ApiRequester;
import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.smsheet.StructuredObject;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public abstract class AbstractCall<T> implements Callable<T> {
    /**
     * Hook for releasing resources after the call; subclasses that override it, such as the
     * row-adding call, release their own data and then call up.
     */
    public void cleanup() {

    }

    /**
     * Marker type only; behaviour changes just when an implementation also implements
     * Transactional.
     */
    public interface ResponseProcessor {
    }

    public static class ResponseHandler extends ApiRequester.ResponseHandler {
        /**
         * A single Moshi instance is shared by every handler and every call to
         * readSheetResponseMap.
         */
        public static final Moshi moshi = MoshiProviderKt.newMoshi();
        /**
         * Null when the no-argument constructor is used, and then the instanceof Transactional
         * checks fail so results are processed without a transaction.
         */
        public final ResponseProcessor m_processor;

        public ResponseHandler(ResponseProcessor processor) {
            m_processor = processor;
        }

        public ResponseHandler() {
            m_processor = null;
        }

        @Override
        @Deprecated
        public final void onSuccess(StructuredObject jso) throws IOException, Transactional.AbortedException {
            // Processors that are not transactional, including a null processor, skip init, end
            // and close entirely.
            if (!(m_processor instanceof Transactional)) {
                processResult(jso);
                return;
            }
            Transactional transactional = (Transactional) m_processor;
            transactional.init();
            try {
                // Thread.interrupted clears the interrupt flag as it reads it; an interrupted
                // thread aborts here after init, and the finally block still closes the
                // transaction.
                if (Thread.interrupted()) {
                    throw new InterruptedIOException();
                }
                processResult(jso);
                transactional.end();
            } finally {
                transactional.close();
            }
        }

        @Deprecated
        public void processResult(StructuredObject jso) throws IOException {
            long documentToken = jso.getRootValueToken();
            // A zero root token means the parser found no value, so an empty body is reported as
            // an IOException instead of reaching the two-argument hook.
            if (documentToken == 0) {
                throw new IOException("empty response");
            }

            processResult(jso, documentToken);
        }

        @Override
        public void onSuccess(Response response) throws IOException, Transactional.AbortedException {
            // Nothing to process without a body
            if(response.body() == null) {
                return;
            }

            // Try-with-resources closes the body after processing, on both the normal path and the
            // exception path.
            try (ResponseBody responseBody = response.body()) {
                // The body is decoded before any transaction starts, so a decode failure never
                // opens a transaction that would then need closing.
                Map<String, Object> responseMap = readSheetResponseMap(responseBody);
                if (!(m_processor instanceof Transactional)) {
                    processResult(responseMap);
                    return;
                }
                Transactional transactional = (Transactional) m_processor;
                transactional.init();
                // Times the processing and the end of the transaction, not the JSON decode, which
                // readSheetResponseMap times separately.
                long jsonParsingStartTime = System.nanoTime();
                try {
                    if (Thread.interrupted()) {
                        throw new InterruptedIOException();
                    }
                    processResult(responseMap);
                    transactional.end();
                    long jsonParsingEndTime = System.nanoTime();
                    Logger.i("ResponseHandler.onSuccess(): editor null for %1$f ms", calculateStartEndTime(jsonParsingStartTime, jsonParsingEndTime));
                } finally {
                    transactional.close();
                }
            }
        }

        /**
         * Unlike readSheetResponseMap, this catches decode failures, reports them to metrics and
         * returns an empty map, so callers cannot tell an unreadable body from an empty object.
         */
        public static Map<String, Object> getSheetResponseMap(ResponseBody responseBody) {
            try {
                return readSheetResponseMap(responseBody);
            } catch (IOException exception) {
                // Report the failure and fall back to an empty map
                MetricsReporter.getInstance().reportException(exception, "Error while converting sheet response to Map");
                return new HashMap<>();
            }
        }

        private static Map<String, Object> readSheetResponseMap(ResponseBody responseBody) throws IOException {
            Map<String, Object> responseMap;
            // An adapter for Object decodes JSON objects into Java maps, which the cast below
            // relies on.
            JsonAdapter<Object> jsonAdapter = moshi.adapter(Object.class);
            try (BufferedSource source = responseBody.source()) {
                long jsonParsingStartTime = System.nanoTime();
                responseMap = (Map<String, Object>) jsonAdapter.fromJson(source);
                // Moshi returns null for a JSON null literal; substituting an empty map means
                // callers never receive null.
                if(responseMap == null) {
                    responseMap = new HashMap<>();
                }
                long jsonParsingEndTime = System.nanoTime();
                Logger.i("JSON processing time = %1$f ms", calculateStartEndTime(jsonParsingStartTime, jsonParsingEndTime));
            }
            return responseMap;
        }

        public static double calculateStartEndTime(long startTime, long stopTime) {
            // Converts a nanosecond difference to milliseconds, for example a start of 1,000,000
            // and a stop of 3,500,000 give 2.5.
            return (stopTime - startTime) / 1000000d;
        }

        /**
         * Empty default for the token-based path, invoked with the root token once it is known to
         * be non-zero.
         */
        protected void processResult(StructuredObject jso, long documentToken) throws IOException {}

        /**
         * Empty default for the map path; subclasses that use that path override it.
         */
        public void processResult(Map<String, Object> responseMap) throws IOException {}
    }
}
