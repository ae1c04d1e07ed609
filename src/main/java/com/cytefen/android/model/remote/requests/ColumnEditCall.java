/*
 * Base for calls that change a sheet column. Its inner ResponseHandler reads the response either
 * as a StructuredObject token tree or as a plain Map. It passes the column and the optional
 * "version" to the shared processor and records any column id in m_columnId. Subclasses such as
 * DeleteColumnCall supply the URI, the requester and the result.
 */
package com.cytefen.android.model.remote.requests;

import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.Map;

public abstract class ColumnEditCall extends SimpleCall<Boolean> {

    /**
     * Response processor.
     */
    public interface ResponseProcessor extends AbstractCall.ResponseProcessor {
        /**
         * @return true if other clients modified the column while you were editing it
         */
        boolean isModifiedByOthers();

        void setColumn(StructuredObject so, long tColumn) throws IOException;

        void setVersion(long version);
    }

    /**
     * Response handler.
     */
    public final class ResponseHandler extends AbstractCall.ResponseHandler {
        /**
         * ResponseHandler is an inner class, so it reads the outer m_responseProcessor and
         * m_isKMMEngineEnabled. Create it only after the ColumnEditCall constructor has set both.
         */
        public ResponseHandler() {
            super(m_responseProcessor);
            setKMMEnabled(m_isKMMEngineEnabled);
        }

        @Override
        public void processResult(StructuredObject so, long token) throws IOException {
            // A null processor, which DeleteColumnCall passes, makes the handler ignore the body,
            // and m_columnId stays as it was.
            if (m_responseProcessor == null) {
                return;
            }

            // the column is either under "result" or absent; "version" is optional
            long cTokens = so.getMapFieldValueToken(token, "result");
            if (cTokens != 0) {
                processColumn(so, cTokens, m_responseProcessor);
            }

            long vToken = so.getMapFieldValueToken(token, "version");
            if (vToken != 0) {
                long version = JsonUtil.parseLongValue("version", so, vToken);
                m_responseProcessor.setVersion(version);
            }
        }

        @Override
        public void processResult(Map<String, Object> resultMap) throws IOException {
            if (m_responseProcessor == null) {
                return;
            }

            // This Map path never calls setColumn and only picks up the id. A null or empty
            // "result" map leaves m_columnId unchanged.
            if (resultMap.containsKey("result")) {
                Map<String, Object> columnMap = (Map<String, Object>) resultMap.get("result");
                if (columnMap != null && !columnMap.isEmpty()) {
                    m_columnId = JsonUtil.parseLongValue("id", columnMap);
                }
            }
            if (resultMap.containsKey("version")) {
                // The cast expects the version as a Double, then truncates it to a long. For
                // example, 12.0 becomes 12.
                long version = (long) (double) resultMap.get("version");
                m_responseProcessor.setVersion(version);
            }

        }

        public void processColumn(StructuredObject so, long tColumn,
                ColumnEditCall.ResponseProcessor responseProcessor) throws IOException {
            // setColumn runs before the id lookup, so the processor sees the column whether or not
            // it carries an "id" field.
            responseProcessor.setColumn(so, tColumn);

            // look for 'id' field and save if present
            long cToken = so.getMapFieldValueToken(tColumn, "id");
            if (cToken != 0) {
                m_columnId = JsonUtil.parseLongValue("id", so, cToken);
            }
        }
    }

    public final long m_sheetId;
    /**
     * This is a boxed Long, so null means no id has been seen yet. The ResponseHandler writes it
     * after a response.
     */
    public Long m_columnId;
    public final ResponseProcessor m_responseProcessor;
    public final boolean m_isKMMEngineEnabled;

    public ColumnEditCall(
            SessionCallContext context,
            long sheetId,
            ResponseProcessor responseProcessor,
            boolean isKMMEngineEnabled) {
        super(context);
        m_sheetId = sheetId;
        m_responseProcessor = responseProcessor;
        m_isKMMEngineEnabled = isKMMEngineEnabled;
    }
}
