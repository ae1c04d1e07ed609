/*
 * A row of a grid, identified by id, whose name, displayed number and defining sheet id are fixed
 * at construction, either read from the grid's sheet engine or passed in. Comment and attachment
 * actions build a call with the GridCallFactory against the defining sheet id and run it through
 * the grid's remoteExecute, with a response processor from the grid. Attachments and proofs are
 * found by filtering the grid's full lists by holder. Equality and hashing use the row id alone.
 */
package com.cytefen.android.model;

import androidx.annotation.NonNull;

import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.util.CollectionsUtil;
import com.cytefen.android.util.FilteredIterable;
import com.cytefen.smsheet.RowInfo;
import com.cytefen.smsheet.async.CallbackFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class Row extends GridObject implements CommentThreadHolder, AttachmentHolder, ProofHolder, Sendable {
    public final Grid m_grid;
    public final long m_id;
    public final int m_name;
    /**
     * The sheet the row comes from (rowInfo.sourceId); comment and attachment calls target this
     * id, not the grid's own sheet.
     */
    public final long m_definingSheetId;
    /**
     * The second constructor copies the name into this field.
     */
    public final int m_displayedRowNumber;
    public final GridCallFactory m_callFactory;

    static public Locator<Row> getLocator(Grid grid, long rowId) {
        return new Locator<>(getPath(grid, rowId), Row.class);
    }

    @NotNull
    @Override
    public Locator<Row> getLocator() {
        return getLocator(getGrid(), getId());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Row row = (Row) o;
        // Only the id is compared, so rows with the same id from different grids are equal.
        return m_id == row.m_id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, consistent with equals.
        return (int) (m_id ^ (m_id >>> 32));
    }

    @NotNull
    @Override
    public Grid getGrid() {
        return m_grid;
    }

    @Override
    public long getHolderId() {
        return getId();
    }

    public long getId() {
        return m_id;
    }

    @Override
    public long getDefiningSheetId() {
        return m_definingSheetId;
    }

    public int getName() {
        return m_name;
    }

    public int getDisplayedRowNumber() {
        return m_displayedRowNumber;
    }

    @Nullable
    @Override
    public String getWorkAppsContextToken() {
        // A token exists only when the call factory is a WorkAppsContext; otherwise null.
        if (m_callFactory instanceof WorkAppsContext) {
            return ((WorkAppsContext) m_callFactory).getWorkAppsContextToken();
        }

        return null;
    }

    public enum Editability {
        Readonly,
        Locked,
        Editable;
    }

    @Override
    public Iterable<Attachment> getAllAttachments() {
        // Keeps attachments held by this row, by one of its comment threads, or by a comment whose
        // thread belongs to this row.
        return new FilteredIterable<>(m_grid.getAllAttachments(), attachment -> {
            final AttachmentHolder holder = attachment.getHolder();

            return holder.equals(Row.this) ||
                    (holder instanceof CommentThread && ((CommentThread) holder).getHolder().equals(Row.this)) ||
                    (holder instanceof Comment && ((Comment) holder).getParent().getHolder().equals(Row.this));
        });
    }

    @Override
    public Iterable<Proof> getAllProofs() {
        // Only proofs held directly by this row; unlike attachments, comment-level holders are not
        // followed.
        return new FilteredIterable<>(m_grid.getAllProofs(), proof -> proof.getHolder().equals(Row.this));
    }

    @Override
    public <T extends CommentThreadHolder.Visitor> @NotNull T accept(@NotNull T visitor) {
        visitor.visit(this);
        return visitor;
    }

    @Override
    public <T extends AttachmentHolder.Visitor> @NotNull T accept(@NotNull T visitor) {
        visitor.visit(this);
        return visitor;
    }

    @Override
    public <T extends ProofHolder.Visitor> @NotNull T accept(@NotNull T visitor) {
        visitor.visit(this);
        return visitor;
    }

    @NotNull
    @Override
    public CallbackFuture<CommentThread> editComment(@NotNull String text, @NotNull Comment comment) {
        final Session session = m_grid.getSession();
        // The grid-supplied processor applies the server's reply to the edited comment.
        return m_grid.remoteExecute(m_callFactory.createUpdateCommentCall(session.getCallContext(), getDefiningSheetId(), comment.getId(), text, m_grid.createEditCommentResponseProcessor(comment)));
    }

    @NotNull
    @Override
    public CallbackFuture<CommentThread> addCommentThread(@NotNull String text) {
        final Session session = m_grid.getSession();
        // The holder is given as the row id with type "row"; the thread is created on the defining
        // sheet.
        return m_grid.remoteExecute(m_callFactory.createAddCommentThreadCall(session.getCallContext(), getDefiningSheetId(), m_id, "row", text, m_grid.createAddCommentThreadResponseProcessor(this)));
    }

    @NotNull
    @Override
    public CallbackFuture<?> removeCommentThread(@NotNull CommentThread thread) {
        final Session session = m_grid.getSession();
        return m_grid.remoteExecute(m_callFactory.createDeleteCommentThreadCall(session.getCallContext(), getDefiningSheetId(), thread.getId(), m_grid.createDeleteCommentThreadResponseProcessor(this, thread)));
    }

    @Override
    public boolean isCommentHolderEditable() {
        // Both the grid-wide conversation permission and the per-row check must pass.
        if (!m_grid.canEditConversations()) {
            return false;
        }
        return m_grid.isRowCommentable(m_id);
    }

    @NotNull
    @Override
    public CallbackFuture<?> addAttachment(@NotNull String path, @NotNull UploadStreamProvider progressStreamProvider) {
        final Session session = m_grid.getSession();
        // Upload progress is reported through progressStreamProvider; the result is applied by the
        // grid's add-attachment processor.
        return m_grid.remoteExecute(m_callFactory.createAddAttachmentCall(session.getCallContext(), getDefiningSheetId(), getId(), "row", path, progressStreamProvider, m_grid.createAddAttachmentResponseProcessor(this)));
    }

    @NotNull
    @Override
    public CallbackFuture<?> addAttachmentLink(@NotNull String url, @NotNull String name, @Nullable String description, @Nullable String provider) {
        final Session session = m_grid.getSession();
        return m_grid.remoteExecute(m_callFactory.createAddLinkAttachmentCall(session.getCallContext(), getDefiningSheetId(), getId(), "row", url, name, description, provider, m_grid.createAddAttachmentResponseProcessor(this)));
    }

    @NotNull
    @Override
    public CallbackFuture<?> deleteAttachment(@NotNull Attachment attachment) {
        final Session session = m_grid.getSession();
        return m_grid.remoteExecute(m_callFactory.createDeleteAttachmentCall(session.getCallContext(), getDefiningSheetId(), attachment.getId(), m_grid.createDeleteAttachmentResponseProcessor(attachment)));
    }

    @NotNull
    public Sender createSender() {
        return new RowSender(this);
    }

    @NotNull
    public Sender createUpdateRequester() {
        return new RowUpdateRequester(this);
    }

    @Override
    public <T extends Sendable.Visitor> @NotNull T accept(@NotNull T visitor) {
        visitor.visit(this);
        return visitor;
    }

    /**
     * Looks the row up in the sheet engine and copies its name, displayed number and source sheet;
     * a negative index from findRowById throws ItemNotFoundException.
     */
    public Row(@NonNull Grid grid, long rowId, @NonNull GridCallFactory callFactory) {
        m_grid = grid;
        m_id = rowId;
        final SheetEngineWrapper sheetEngine = grid.getSheetEngineWrapper();
        final RowInfo rowInfo = new RowInfo();
        final int rowIndex = sheetEngine.findRowById(rowId);
        if (rowIndex < 0) {
            throw new ItemNotFoundException();
        }
        sheetEngine.getRow(rowIndex, rowInfo);
        m_name = rowInfo.name;
        m_displayedRowNumber = rowInfo.displayedRowNumber;
        m_definingSheetId = rowInfo.sourceId;
        m_callFactory = callFactory;
    }


    /**
     * Builds a row without an engine lookup, using the name as the displayed row number.
     */
    public Row(@NonNull Grid grid, long id, int name, long definingSheetId, @NonNull GridCallFactory callFactory) {
        m_grid = grid;
        m_id = id;
        m_name = name;
        m_displayedRowNumber = name;
        m_definingSheetId = definingSheetId;
        m_callFactory = callFactory;
    }

    public static List<CytefenItemId> getPath(final @NonNull Grid grid, final long rowId) {
        // Grid path plus a "row" item; row 7 of report 42 gives [CONTENT, (42, "report"), (7,
        // "row")].
        return CollectionsUtil.combine(grid.getPath(), new CytefenItemId(rowId, "row"));
    }
}
