/*
 * Deletes one sheet row. Unlike the calls that only supply a URI, it overrides call() itself. It
 * builds sheets/{sheetId}/rows/{rowId} with the common row query parameters and sends an API
 * DELETE with the session token. RowEditCall's ResponseHandler then feeds the response to the
 * processor. The call returns the processor's isModifiedByOthers flag.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.model.remote.RequesterFactory;
import com.cytefen.android.model.util.CommonCallUtil;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

/**
 * Delete row.
 */
public final class DeleteRowCall extends RowEditCall {
    public final long m_rowId;
    /**
     * The processor is kept here as well as in RowEditCall, and call() reads this copy.
     */
    public final RowEditCall.ResponseProcessor m_responseProcessor;

    public DeleteRowCall(
            SessionCallContext context,
            long sheetId,
            long rowId,
            RowEditCall.ResponseProcessor responseProcessor,
            boolean isKMMEngineEnabled) {
        super(context, sheetId, responseProcessor, isKMMEngineEnabled);
        m_rowId = rowId;

        m_responseProcessor = responseProcessor;
    }

    @Override
    public Boolean call() throws IOException, Transactional.AbortedException {
        Uri.Builder builder = m_context.getServerUri().buildUpon()
                .appendPath("sheets")
                .appendPath(Long.toString(m_sheetId))
                .appendPath("rows")
                .appendPath(Long.toString(m_rowId));

        // Adds the parameter set from CommonCallUtil.commonCellReturnParamMapForRow to the query.
        // Each key can carry several values.
        Map<String, Set<String>> queryParams = CommonCallUtil.commonCellReturnParamMapForRow();
        builder = CommonCallUtil.addQueryParams(builder, queryParams);

        Uri uri = builder.build();
        if (uri == null) {
            throw new NullPointerException("uri cannot be null");
        }

        // The requester is built and executed in one step, with the session token passed
        // explicitly.
        RequesterFactory.makeApiDelete(
                new URL(uri.toString()),
                m_context,
                m_context.getToken(),
                new ResponseHandler())
                .execute();

        // This is read after execute returns, so it reflects what the handler set. The processor
        // must be non-null here.
        return m_responseProcessor.isModifiedByOthers();
    }
}
