package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.framework.network.ApiRequester;
import com.cytefen.android.framework.network.MultiCallException;
import com.cytefen.android.framework.network.Requester;
import com.cytefen.android.framework.sheetengine.request.RowDataProvider;
import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.model.CellImageUpload;
import com.cytefen.android.model.remote.RequesterFactory;
import com.cytefen.android.model.util.CommonCallUtil;
import com.cytefen.android.util.Assume;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collection;

/**
 * The UpdateRowCall is used for updating data in a row. The call has two flows:
 * <ul>
 *     <li>Single request flow, when no uploads are done</li>
 *     <li>Multi request flow, when uploads have been initiated </li>
 * </ul>
 *
 * In the single update flow, the call covers the api endpoint:
 * <ul>
 *     <li>PUT sheets/{sheetId}/rows/{rowId}</li>
 * </ul>
 *
 * In the multi request flow, the following are executed in order:
 *
 * <ol>
 *     <li>PUT sheets/{sheetId}/rows/{rowId} - optional, only when the row data has cells</li>
 *     <li>one cell image upload per image</li>
 *     <li>the empty response request for the row</li>
 * </ol>
 */
public final class UpdateRowCall extends RowEditCall {
    public final long m_rowId;
    public final RowDataProvider m_rowData;
    public final Collection<CellImageUpload> m_images;

    /**
     * @param context SessionCallContext that will provide session token
     * @param sheetId sheet ID
     * @param rowId row ID
     * @param rowData row data provider
     * @param images collection of {@link CellImageUpload} containing an image for a
     *               cell or null when no uploads are needed
     * @param responseProcessor callback to be called when the call completes
     * @param ignoreMissingContact passed on to the row edit call
     */
    public UpdateRowCall(SessionCallContext context, long sheetId, long rowId,
                         RowDataProvider rowData, Collection<CellImageUpload> images, ResponseProcessor responseProcessor,
                         boolean ignoreMissingContact) {
        super(context, sheetId, responseProcessor, ignoreMissingContact);
        m_rowId = rowId;
        m_rowData = rowData;
        m_images = images;
    }

    @Override
    public void cleanup() {
        // Row data is closed before the base cleanup runs, so m_rowData must not be null.
        m_rowData.close();
        super.cleanup();
    }

    /**
     * Executes the call flow.
     * @return if the row was modified by a different user; always true when images were uploaded
     */
    @Override
    public Boolean call() throws IOException, InterruptedException, Transactional.AbortedException {
        // A null or empty image collection takes the single-request flow. The result comes from
        // the processor that RowEditCall.ResponseHandler fills in.
        if (m_images == null || m_images.isEmpty()) {
            sendMainRequest(new RowEditCall.ResponseHandler());
            return m_responseProcessor.isModifiedByOthers();
        } else {
            try {
                boolean mainRequestSent = false;
                // With images but no cells, the PUT is skipped and only the uploads run.
                if (m_rowData.hasCells()) {
                    sendMainRequest(new FirstCallResponseHandler());
                    mainRequestSent = true;
                }
                // mainRequestSent tells sendImages whether the row was already changed. Until some
                // request has succeeded, an upload failure is thrown at once.
                sendImages(mainRequestSent);

                // This is reached only when sendImages did not throw, i.e. every upload succeeded.
                runEmptyResponse(m_rowId);

            } catch (Transactional.AbortedException ex) {
                // Not expected here; rethrown unchecked
                throw new RuntimeException(ex);
            }
            // Always TRUE in this flow, whatever the server reported for the PUT.
            return Boolean.TRUE;
        }
    }

    private void sendMainRequest(ApiRequester.ResponseHandler handler) throws IOException,
            Transactional.AbortedException {
        Uri.Builder builder = m_context.getServerUri().buildUpon()
                .appendPath("sheets")
                .appendPath(Long.toString(m_sheetId))
                .appendPath("rows")
                .appendPath(Long.toString(m_rowId));
        Uri uri = CommonCallUtil.addQueryParams(builder, CommonCallUtil.commonCellReturnParamMapForRow()).build();
        // Guards the built Uri before it is turned into a URL.
        if (uri == null) {
            throw new NullPointerException("uri cannot be null");
        }
        Requester requester = RequesterFactory.makeApiPutJson(new URL(uri.toString()),
                m_context, m_context.getToken(), new MainRequestHandler(), handler);
        requester.execute();
    }

    public final void sendImages(boolean mainRequestSent) throws IOException, InterruptedException {
        MultiCallException exception = null;
        final Thread thread = Thread.currentThread();
        // Only reached from the image flow, where m_images is known to be non-null and non-empty.
        for (CellImageUpload image : Assume.notNull(m_images)) {
            SimpleCall<Void> call = new SetCellImageCall(m_context, m_sheetId, m_rowId,
                    image.getColumnId(), image.isOverrideValidation(),
                    image.getFileName(), image.getStreamProvider());
            // The interrupt flag is checked before each upload but not during one. isInterrupted
            // leaves the flag set.
            if (thread.isInterrupted()) {
                throw new InterruptedException();
            }
            try {
                call.call();
                // After the first success, later failures are collected so the remaining images
                // still upload. Example with no PUT and 3 images: if the first fails, it is thrown
                // at once. If the first succeeds and the other two fail, both go into one
                // MultiCallException after the loop.
                mainRequestSent = true;
            } catch (IOException ex) {
                if (!mainRequestSent) {
                    throw ex;
                }
                if (exception == null) {
                    exception = new MultiCallException(ex);
                } else {
                    exception.add(ex);
                }
            } catch (Transactional.AbortedException ex) {
                // Not expected here; rethrown unchecked
                throw new IllegalStateException(ex);
            }
        }
        // An interrupt during the last upload is reported ahead of any collected failures.
        if (thread.isInterrupted()) {
            throw new InterruptedException();
        }
        // Collected failures are thrown only once every image has been attempted.
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Simple response handler for the first request of the multi request flow.
     */
    public static final class FirstCallResponseHandler extends AbstractCall.ResponseHandler {}

    /**
     * Writes the row data as the body of the main request.
     */
    public final class MainRequestHandler implements ApiRequester.JsonRequestHandler {
        @Override
        public void fillInput(OutputStream stream) throws IOException {
            m_rowData.fillInput(stream, false);
        }
    }
}
