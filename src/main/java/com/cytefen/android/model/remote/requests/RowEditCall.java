/*
 * Base for calls that edit a sheet row, feeding the server's answer into a ResponseProcessor. The
 * inner ResponseHandler accepts the response either as a token tree (StructuredObject) or as a
 * plain Map, with the KMM flag from the constructor passed to it through setKMMEnabled. Both paths
 * store the version first, stop if the processor reports changes by others, then send the first
 * "result" row as the main row and every other result row plus each "additionalRows" entry as
 * additional rows. runEmptyResponse covers a reply with no body and only reports the row id.
 */
package com.cytefen.android.model.remote.requests;

import androidx.annotation.NonNull;

import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/*
 *
 * Base class for calls which edit a row
 */
public abstract class RowEditCall extends AbstractCall<Boolean> {

    /**
     * The deprecated token setters serve the StructuredObject path and the Map setters serve the
     * Map path, so an implementation has to handle whichever one the handler is configured for.
     */
    public interface ResponseProcessor extends AbstractCall.ResponseProcessor {
        @Deprecated
        void setMainRow(StructuredObject row, long token) throws IOException;

        @Deprecated
        void setAdditionalRow(StructuredObject row, long token) throws IOException;

        void setMainRow(Map<String, Object> row) throws IOException;

        void setAdditionalRow(Map<String, Object> row) throws IOException;

        void setRowId(long rowId);

        void setVersion(long version);

        boolean isModifiedByOthers();
    }

    public final SessionCallContext m_context;
    public final long m_sheetId;
    public final ResponseProcessor m_responseProcessor;
    /**
     * Handed to every ResponseHandler through setKMMEnabled when the handler is constructed.
     */
    public final boolean m_isKMMEngineEnabled;

    public RowEditCall(SessionCallContext context, long sheetId, ResponseProcessor responseProcessor, boolean isKMMEngineEnabled) {
        m_context = context;
        m_sheetId = sheetId;
        m_responseProcessor = responseProcessor;
        m_isKMMEngineEnabled = isKMMEngineEnabled;
    }

    /**
     * If the processor is also Transactional, setRowId runs between init and end, and close runs
     * in finally even when end throws; a processor that is not Transactional just gets setRowId.
     */
    public void runEmptyResponse(long rowId) throws Transactional.AbortedException {
        Transactional transactional = m_responseProcessor instanceof Transactional ? (Transactional) m_responseProcessor : null;
        if (transactional != null) {
            transactional.init();
        }

        m_responseProcessor.setRowId(rowId);

        if (transactional != null) {
            try {
                transactional.end();
            } finally {
                transactional.close();
            }
        }
    }

    /**
     * As an inner class, each handler reads the enclosing call's processor and flag, so it can
     * only be created from a call instance.
     */
    public final class ResponseHandler extends AbstractCall.ResponseHandler {

        public ResponseHandler() {
            super(m_responseProcessor);
            setKMMEnabled(m_isKMMEngineEnabled);
        }

        /**
         * Only the main row can set the row id; additional rows are passed on but never change it.
         */
        public final void processRow(StructuredObject object, long rowToken, boolean additional) throws IOException {
            if (additional) {
                m_responseProcessor.setAdditionalRow(object, rowToken);
            } else {
                m_responseProcessor.setMainRow(object, rowToken);

                long rowIdToken = object.getMapFieldValueToken(rowToken, "id");
                // A 0 token means the main row has no "id" field, and the previously set row id is
                // left as it is.
                if (rowIdToken != 0) {
                    long rowId = JsonUtil.parseLongValue("id", object, rowIdToken);

                    m_responseProcessor.setRowId(rowId);
                }
            }
        }

        public final void processRow(@NonNull Map<String, Object> object, boolean additional) throws IOException {
            if (additional) {
                m_responseProcessor.setAdditionalRow(object);
            } else {
                m_responseProcessor.setMainRow(object);

                // Same rule as the token path: the row id changes only when the main row map has
                // an "id" key.
                if (object.containsKey("id")) {
                    long rowId = JsonUtil.parseLongValue("id", object);
                    m_responseProcessor.setRowId(rowId);
                }
            }
        }

        @Override
        public void processResult(StructuredObject object, long token) throws IOException {
            // The version is stored before isModifiedByOthers is asked, so it is recorded even
            // when the rows are then skipped.
            long versionToken = object.getMapFieldValueToken(token, "version");
            if (versionToken != 0) {
                long version = JsonUtil.parseLongValue("version", object, versionToken);

                m_responseProcessor.setVersion(version);
            }

            if (m_responseProcessor.isModifiedByOthers()) {
                // Rows were modified by others; the edit result is not applied
                return;
            }

            long rowToken = object.getMapFieldValueToken(token, "result");
            if (rowToken != 0) {
                // With a three-element result array, element 0 becomes the main row and elements 1
                // and 2 become additional rows; an empty array sends nothing.
                int size = object.getArraySize(rowToken);

                if (size > 0) {
                    processRow(object, object.getArrayElementValueToken(rowToken, 0), false);

                    for (int i = 1; i < size; i++) {
                        processRow(object, object.getArrayElementValueToken(rowToken, i), true);
                    }
                }
            }

            // Entries here are all additional and are handled after the result rows, so the main
            // row reaches the processor first.
            long additionalRowsToken = object.getMapFieldValueToken(token, "additionalRows");
            if (additionalRowsToken != 0) {
                int size = object.getArraySize(additionalRowsToken);

                for (int i = 0; i < size; i++) {
                    processRow(object, object.getArrayElementValueToken(additionalRowsToken, i), true);
                }
            }
        }


        @Override
        public void processResult(@NonNull Map<String, Object> object) throws IOException {
            try {
                // An empty map does nothing at all, not even a version update.
                if (!object.isEmpty()) {
                    if (object.containsKey("version")) {
                        // Numbers in this map arrive as Double, so the version is unboxed and
                        // truncated to long; for example 12.0 becomes 12.
                        double version = (Double) object.get("version");
                        m_responseProcessor.setVersion((long) version);
                    }

                    if (m_responseProcessor.isModifiedByOthers()) {
                        // Rows were modified by others; the edit result is not applied
                        return;
                    }

                    if (object.containsKey("result")) {
                        // Same ordering as the token path: the first element of "result" is the
                        // main row and the rest are additional.
                        ArrayList<Object> result = (ArrayList<Object>) object.get("result");
                        if (result != null && !result.isEmpty()) {
                            processRow((Map<String, Object>)result.get(0), false);

                            int size = result.size();
                            for (int i = 1; i < size; i++) {
                                processRow((Map<String, Object>)result.get(i), true);
                            }
                        }
                    }

                    if (object.containsKey("additionalRows")) {
                        ArrayList<Object> result = (ArrayList<Object>) object.get("additionalRows");
                        if (result != null && !result.isEmpty()) {
                            int size = result.size();
                            for (int i = 0; i < size; i++) {
                                processRow((Map<String, Object>)result.get(i), true);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A missing field is reported to metrics and then passed on to the caller.
                MetricsReporter.getInstance().reportException(e, "Trying to access a field that does not exists in KMM Sheet Engine map");
                // The exception is rethrown after reporting, so the caller still sees the failure.
                throw e;
            }
        }
    }
}
