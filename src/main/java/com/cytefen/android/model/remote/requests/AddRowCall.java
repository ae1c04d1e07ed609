/*
 * Adds one row to a sheet by POSTing row data to sheets/{sheetId}/rows. With no images the call
 * returns the processor's modified-by-others flag. With images it first reads the new row's id
 * from the response, then uploads each image with SetCellImageCall, then calls runEmptyResponse
 * for that row and returns true. cleanup closes the row data provider. The images collection must
 * not be null, because call tests it for emptiness.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.framework.network.ApiRequester;
import com.cytefen.android.framework.network.MultiCallException;
import com.cytefen.android.framework.sheetengine.request.RowDataProvider;
import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.CellImageUpload;
import com.cytefen.android.model.remote.RequesterFactory;
import com.cytefen.android.model.util.CommonCallUtil;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class AddRowCall
        extends RowEditCall {
    public final RowDataProvider m_rowData;
    public final Collection<CellImageUpload> m_images;
    public final RowEditCall.ResponseProcessor m_responseProcessor;
    public final boolean m_isKMMEngineEnabled;

    public AddRowCall(SessionCallContext context, long sheetId, RowDataProvider rowData, Collection<CellImageUpload> images, RowEditCall.ResponseProcessor responseProcessor, boolean isKMMEngineEnabled) {
        super(context, sheetId, responseProcessor, isKMMEngineEnabled);

        m_rowData = rowData;
        m_images = images;
        m_isKMMEngineEnabled = isKMMEngineEnabled;
        m_responseProcessor = responseProcessor;
    }

    @Override
    public void cleanup() {
        // The row data is closed before the superclass cleanup runs.
        m_rowData.close();
        super.cleanup();
    }

    @Override
    public Boolean call() throws IOException, InterruptedException, Transactional.AbortedException {
        // With no images, the processor's answer decides the result, and nothing else is sent.
        if (m_images.isEmpty()) {
            sendMainRequest(new ResponseHandler());
            return m_responseProcessor.isModifiedByOthers();
        } else {
            try {
                // This handler records the created row's id so that the image uploads know which
                // row to target.
                FirstCallResponseHandler responseHandler = new FirstCallResponseHandler(m_isKMMEngineEnabled, m_responseProcessor);
                sendMainRequest(responseHandler);
                // If the response held no rows, rowId keeps its default of 0, and that value is
                // what the image uploads and the follow-up receive.
                sendImages(responseHandler.rowId);
                runEmptyResponse(responseHandler.rowId);
            } catch (Transactional.AbortedException e) {
                throw new RuntimeException(e);
            }
        }
        // The image path always reports true, whatever the server said about other users' changes.
        return true;
    }

    public final void sendMainRequest(ApiRequester.ResponseHandler responseHandler) throws IOException, Transactional.AbortedException {
        Uri.Builder uriBuilder = m_context.getServerUri().buildUpon();
        uriBuilder.appendPath("sheets")
                .appendPath(Long.toString(m_sheetId))
                .appendPath("rows");

        // Adds the shared cell return parameters, so the response describes the new row's cells in
        // the expected form.
        uriBuilder = CommonCallUtil.addQueryParams(uriBuilder, CommonCallUtil.commonCellReturnParamMapForRow());

        Uri uri = uriBuilder.build();
        if (uri == null) {
            throw new NullPointerException("uri cannot be null");
        }
        URL url = new URL(uri.toString());

        // Builds the requester and executes it at once; any IOException or AbortedException from
        // the request passes straight to the caller.
        RequesterFactory.makeApiPostJson(
                url,
                m_context,
                m_context.getToken(),
                new MainRequestHandler(),
                responseHandler
        ).execute();
    }

    /**
     * Images are sent one at a time in collection order. Each IOException is collected rather than
     * thrown, so for example a failure on the second of three images still lets the third upload,
     * and a MultiCallException holding that one failure is thrown at the end.
     */
    public final void sendImages(long rowId) throws IOException, InterruptedException {
        Thread thisThread = Thread.currentThread();
        MultiCallException caughtExceptions = null;
        for (CellImageUpload image : m_images) {
            SetCellImageCall addCall = new SetCellImageCall(m_context, m_sheetId, rowId,
                    image.getColumnId(), image.isOverrideValidation(),
                    image.getFileName(), image.getStreamProvider());
            // isInterrupted leaves the flag set, so an interruption stops the loop before the next
            // upload and is still visible to later checks.
            if (thisThread.isInterrupted()) throw new InterruptedException();
            try {
                addCall.call();
            } catch (IOException e) {
                if (caughtExceptions == null) {
                    caughtExceptions = new MultiCallException(e);
                } else {
                    caughtExceptions.add(e);
                }
            } catch (Transactional.AbortedException e) {
                throw new RuntimeException(e);
            }
        }
        // An interruption takes precedence over collected upload failures, which are then dropped.
        if (thisThread.isInterrupted()) throw new InterruptedException();
        if (caughtExceptions != null) throw caughtExceptions;
    }

    public final class MainRequestHandler implements ApiRequester.JsonRequestHandler {
        @Override
        public void fillInput(OutputStream stream) throws IOException {
            m_rowData.fillInput(stream, true);
        }
    }

    /**
     * Uses the no-argument superclass constructor, so it has no processor and never opens a
     * transaction; it only captures the row id.
     */
    public static final class FirstCallResponseHandler extends AbstractCall.ResponseHandler {
        public long rowId;
        public boolean isKMMEngineEnabled;
        public final RowEditCall.ResponseProcessor responseProcessor;

        public FirstCallResponseHandler(boolean isKMMEngineEnabled, RowEditCall.ResponseProcessor responseProcessor) {
            super();
            this.isKMMEngineEnabled = isKMMEngineEnabled;
            this.responseProcessor = responseProcessor;
            setKMMEnabled(isKMMEngineEnabled);
        }

        @Override
        public void processResult(StructuredObject jso, long documentToken) throws IOException {
            long resultToken = jso.getMapFieldValueToken(documentToken, "result");
            if (resultToken == 0) {
                throw new IOException("missing result");
            }

            // Only the first element of "result" is read, and an empty array leaves rowId
            // unchanged.
            if (jso.getArraySize(resultToken) > 0) {
                long zeroToken = jso.getArrayElementValueToken(resultToken, 0);
                long idToken = jso.getMapFieldValueToken(zeroToken, "id");

                rowId = JsonUtil.parseLongValue("id", jso, idToken);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void processResult(Map<String, Object> sheetResponse) throws IOException {
            try {
                // The map path mirrors the token path: it takes the "id" of the first entry in the
                // "result" list and leaves rowId untouched when that list is missing or empty.
                if (!sheetResponse.isEmpty() && sheetResponse.containsKey("result")) {
                    ArrayList<Map<String, Object>> results = (ArrayList<Map<String, Object>>) sheetResponse.get("result");
                    if (results != null && !results.isEmpty()) {
                        Map<String, Object> idMap = results.get(0);
                        this.rowId = JsonUtil.parseLongValue("id", idMap);
                    }
                }
            } catch (IOException e) {
                // A missing id field is reported and then passed on to the caller.
                MetricsReporter.getInstance().reportException(e, "Trying to access a field that does not exists in KMM Sheet Engine map");
                throw e;
            }

        }
    }
}
