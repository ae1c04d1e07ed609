package com.cytefen.android.model;

import com.cytefen.android.model.remote.requests.UpdateRequestCall;
import com.cytefen.smsheet.async.CallbackFuture;

/**
 * Class implementing update request options for a row.
 */
public final class RowUpdateRequester extends RowSender
{
    /**
     * Initializes new instance of this class.
     *
     * @param row the row to request an update for
     */
    public RowUpdateRequester(Row row)
    {
        super(row);
    }

    @Override
    public CallbackFuture<?> send(Session session)
    {
        // The single row is wrapped in an array; unlike SendCall, no type string or extra null
        // argument is passed.
        return session.remoteExecute(
                new UpdateRequestCall(session.getCallContext(), m_gridId, new long[]{m_rowId}, to, toGroup, subject,
                                      message, ccMe, includeAttachments, includeCommentThreads,
                                      includeColumnIds));
    }
}
