package com.cytefen.android.model;

import com.cytefen.android.model.remote.requests.SendCall;
import com.cytefen.smsheet.async.CallbackFuture;

/**
 * Class implementing sending options for a row.
 */
public class RowSender extends Sender
{
    /**
     * Sheet or report defining the row.
     */
    public final long m_gridId;

    /**
     * Row to be sent.
     */
    public final long m_rowId;

    /**
     * True if the attachments should be included.
     */
    public boolean includeAttachments;

    /**
     * True if the comment threads should be included.
     */
    public boolean includeCommentThreads;

    /**
     * Column ids of the cells to be included.
     */
    public long[] includeColumnIds;

    public RowSender(Row row)
    {
        // The defining sheet's id is used, so a row shown in a report is sent from its sheet.
        m_gridId = row.getDefiningSheetId();
        m_rowId = row.getId();
    }

    @Override
    public CallbackFuture<?> send(Session session)
    {
        // The include fields and recipients are read when send runs, so they must be set before
        // calling it.
        return session.remoteExecute(new SendCall(session.getCallContext(), m_gridId, m_rowId, "row", to, toGroup, subject, message, ccMe, null,
                                                  includeAttachments, includeCommentThreads, includeColumnIds));
    }

    @Override
    public <T extends Visitor> T accept(T visitor)
    {
        visitor.visit(this);
        return visitor;
    }
}
