/*
 * Serialises all edits of one grid through a small state machine guarded by one reentrant lock:
 * READY, an open edit session, a remote commit in flight (possibly abandoned), or an external
 * update. startEdit takes the sheet engine's update lock through makeEditor and starts a sheet
 * editor on it, and the part methods then allow one part editor at a time, applying changes
 * through that editor. commitEdits submits the part's call to the global async queue.
 * EditCommitCall runs that call, EditResponseProcessor swaps the editor for an updater on an
 * upgraded write lock while the response is applied, and onRemoteSuccess or onRemoteFailure picks
 * the next state. returnToReadyState closes every lock and wrapper and wakes threads waiting for
 * READY.
 */
package com.cytefen.android.model;

import com.cytefen.android.framework.sheetengine.changedescriptor.SheetChangeDescriptorWrapper;
import com.cytefen.android.framework.sheetengine.changelist.ChangeListWrapper;
import com.cytefen.android.framework.sheetengine.changelist.SheetRowChangeWrapper;
import com.cytefen.android.framework.sheetengine.editor.SheetEditorWrapper;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.framework.sheetengine.lockholder.UpdateLockHolderWrapper;
import com.cytefen.android.framework.sheetengine.lockholder.WriteLockHolderWrapper;
import com.cytefen.android.framework.sheetengine.updater.SheetUpdaterWrapper;
import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.remote.requests.AbstractCall;
import com.cytefen.android.util.Assume;
import com.cytefen.smsheet.InputParser;
import com.cytefen.smsheet.RowInfo;
import com.cytefen.smsheet.SMException;
import com.cytefen.smsheet.SheetEditor;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.CancellableCallable;
import com.cytefen.smsheet.async.Dispatcher;
import com.cytefen.smsheet.async.ImmediateFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Editor for grid resources.
 * 
 * Manages synchronized access to KMM editors and updaters.
 * 
 * Only one grid part (row, column etc.) may be edited at the same moment.
 * 
 * GridEditor and all classes derived from {@link GridPartEditor} define API to edit parts of the grid.
 * It is assumed that these changes will be immediately applied back to the same grid that created the editor.
 * 
 *
 */
public final class GridEditor {

    /**
     * READY holds no engine lock or wrapper. EDIT_STARTED holds the update lock and a started
     * editor. The two committing states mean a commit call was submitted, and the ABANDONED one
     * makes the call's outcome revert and return to READY. UPDATE_STARTED holds only the update
     * lock, for an external update.
     */
    public enum State {
        READY,
        EDIT_STARTED,
        EDIT_COMMITTING,
        EDIT_COMMITTING_ABANDONED,
        UPDATE_STARTED
    }

    /**
     * Failed means the wait for READY timed out and FailedInterrupted that it was interrupted.
     * StartedNew opened a fresh session, and Reused joined the open one because it had no pending
     * part.
     */
    public enum StartResult {
        Failed,
        StartedNew,
        Reused,
        FailedInterrupted;
        public boolean isFailure() {
            return this == Failed || this == FailedInterrupted;
        }
    }

    public final Grid m_grid;
    /**
     * Guards m_state and the fields below in the methods that lock it.
     */
    public final ReentrantLock m_stateLock;
    /**
     * Signalled with signalAll only from returnToReadyState, so waiters wake only after the state
     * has gone back to READY, though another woken thread may claim it first.
     */
    public final Condition m_readyCondition;
    /**
     * Written through setState after construction, so every later change is logged.
     */
    public State m_state;

    /**
     * Present while an edit session is open. It is null in READY and while a response is
     * processed, when m_updaterWrapper takes its place.
     */
    public SheetEditorWrapper m_editorWrapper;
    public SheetUpdaterWrapper m_updaterWrapper;
    /**
     * Held from makeEditor or startExternalUpdate until returnToReadyState; editors and updaters
     * are started on it, and the write lock is upgraded from it.
     */
    public UpdateLockHolderWrapper m_updateLockHolderWrapper;
    public WriteLockHolderWrapper m_writeLockHolderWrapper;

    /**
     * Future of the submitted commit call, handed out again by commitEdits and reconnect until
     * onRemoteSuccess or onRemoteFailure clears it.
     */
    public CallbackFuture<EditResult> m_committingCall;

    /**
     * The single part editor of the open session; while set, any structural edit of a different
     * row or column throws until a commit or the return to READY clears it.
     */
    public GridPartEditor m_activePart;


    public final GridCallFactory m_gridCallFactory;

    public GridEditor(Grid grid, GridCallFactory gridCallFactory) {
        m_grid = grid;
        m_stateLock = new ReentrantLock();
        m_readyCondition = m_stateLock.newCondition();
        m_state = GridEditor.State.READY;
        m_gridCallFactory = gridCallFactory;
    }

    /**
     * Initiates grid editing. Returns immediately or after blocking on a lock until the editor is ready for use.
     */
    public StartResult startEdit(long timeoutMillis) {
        // The loop re-checks after every wake-up because signalAll wakes all waiters. Example: two
        // threads wait and both are woken; the first sees READY, calls makeEditor and sets
        // EDIT_STARTED; the second then loops and, as no part exists yet, returns Reused. A part
        // that reports empty is cleared and the session reused; a non-empty part makes the caller
        // wait until the session ends.
        m_stateLock.lock();

        try {
            Logger.v("GridEditor - request to start edit, current state %s, m_activePart == null is %b", m_state, m_activePart == null);

            while(true) {
                // if we are editing with no pending part, reuse the current edit session
                if (m_state == GridEditor.State.EDIT_STARTED) {
                    if (m_activePart == null) {
                        return StartResult.Reused;
                    }

                    if (m_activePart.isEmpty()) {
                        m_activePart.clear();
                        m_activePart = null;
                        return StartResult.Reused;
                    }
                }

                // A non-null result is the failure to hand back; null means READY was seen or a
                // signal arrived. Each pass waits up to the full timeoutMillis, so a caller woken
                // several times without winning READY can wait longer in total.
                StartResult exception = awaitReadyState(timeoutMillis);
                if (exception != null) {
                    return exception;
                }

                if (m_state != GridEditor.State.READY) {
                    continue;
                }

                makeEditor();
                setState(GridEditor.State.EDIT_STARTED);

                return StartResult.StartedNew;
            }
        } finally {
            m_stateLock.unlock();
        }
    }

    /**
     * Await the READY state for timeoutMillis.
     * Loses the m_stateLock!
     */
    public final StartResult awaitReadyState(long timeoutMillis) {
        // The extra hold keeps the count balanced with the unlock below. await releases every hold
        // of the reentrant lock, including the caller's, and regains them all before returning, so
        // other threads may change the state meanwhile. It returns null both when already READY
        // and when signalled, so the caller must re-check m_state.
        m_stateLock.lock();
        try {
            if (m_state == GridEditor.State.READY) {
                return null;
            }

            Logger.v("GridEditor - busy, will wait");
            boolean signalled = m_readyCondition.await(timeoutMillis, TimeUnit.MILLISECONDS);
            if (!signalled) {
                Logger.v("GridEditor - wait timed out");
                return(StartResult.Failed);
            }
        } catch (InterruptedException e) {
            Logger.v("GridEditor - interrupted");
            return(StartResult.FailedInterrupted);
        } finally {
            m_stateLock.unlock();
        }

        return null;
    }

    /**
     * Starts external updates. Returns true at success, false on timeout.
     */
    public boolean startExternalUpdate(long timeoutMillis) throws InterruptedException {
        // The update lock is taken only from READY. A signal that finds the state claimed by
        // another thread restarts the wait with a fresh full timeout, so the total time can exceed
        // timeoutMillis. An interrupt during the wait propagates as InterruptedException after the
        // finally block releases the lock.
        m_stateLock.lock();

        try {
            Logger.v("GridEditor - request to start external update with timeout, current state %s", m_state);

            while (true) {
                if (m_state == GridEditor.State.READY) {
                    m_updateLockHolderWrapper = m_grid.getSheetEngineWrapper().lockForUpdate();
                    setState(GridEditor.State.UPDATE_STARTED);
                    return true;
                }

                Logger.v("GridEditor - busy, will wait");
                boolean signalled = m_readyCondition.await(timeoutMillis, TimeUnit.MILLISECONDS);
                if (!signalled) {
                    Logger.v("GridEditor - wait timed out");
                    return false;
                }
            }

        } finally {
            m_stateLock.unlock();
        }
    }

    /**
     * Starts external updates. Will wait as long as it takes!
     */
    public void startExternalUpdate() {
        // Like the timed variant, but it waits without limit and ignores interrupts while waiting;
        // finishExternalUpdate is the call that leaves UPDATE_STARTED.
        m_stateLock.lock();

        try {
            Logger.v("GridEditor - request to start external update, current state %s", m_state);

            while(true) {
                if (m_state == GridEditor.State.READY) {
                    m_updateLockHolderWrapper = m_grid.getSheetEngineWrapper().lockForUpdate();
                    setState(GridEditor.State.UPDATE_STARTED);
                    return;
                }

                Logger.v("GridEditor - busy, will wait");
                m_readyCondition.awaitUninterruptibly();
            }

        } finally {
            m_stateLock.unlock();
        }
    }

    public UpdateLockHolderWrapper getUpdateLock() {
        // Hands out the lock held for an external update. Edit sessions also hold an update lock,
        // but it is not returned here: any state other than UPDATE_STARTED throws.
        m_stateLock.lock();

        try {
            if (m_state != GridEditor.State.UPDATE_STARTED) {
                throw new IllegalStateException("not in update started state");
            }

            return m_updateLockHolderWrapper;
        } finally {
            m_stateLock.unlock();
        }
    }

    /**
     * @return the active part if it is a {@link RowContentEditor}, otherwise null
     */
    public RowContentEditor getRowContentEditor() {
        // Read under the lock so the returned reference matches the part at that instant; another
        // thread may clear the part right after.
        m_stateLock.lock();
        try {
            if (!(m_activePart instanceof RowContentEditor)) {
                return null;
            }

            return (RowContentEditor) m_activePart;
        } finally {
            m_stateLock.unlock();
        }
    }

    /**
     * Starts editing of the contents of the row located at {@code rowIndex}.
     * If content editor is currently being used to edit another row or column, throws.
     * If an attempt is made to start another type of row editor during the same edit session, throws.
     * 
     * @return a {@link RowContentEditor} that can be used to edit the rowIndex
     */
    public RowContentEditor editRow(int rowIndex) {
        // The source id is read from the engine row before the part editor is built. Calling again
        // for the same row returns the existing RowContentEditor; a different row, or any other
        // part type, throws, because one session edits one part at a time.
        m_stateLock.lock();

        try {
            Logger.v("GridEditor - request to edit row at %d, current state %s, m_activePart == null is %b", rowIndex, m_state, m_activePart == null);

            if (m_state != GridEditor.State.EDIT_STARTED) {
                throw new IllegalStateException("not in started state");
            }

            if (m_activePart == null) {
                long sourceId = getSourceId(rowIndex);

                m_activePart = new RowContentEditor(m_grid.getSheetEngineWrapper(), this, rowIndex, sourceId,
                        m_gridCallFactory);
                return (RowContentEditor) m_activePart;
            }

            if (!(m_activePart instanceof RowContentEditor) || ((RowContentEditor) m_activePart).getRowIndex() != rowIndex) {
                throw new IllegalStateException(m_activePart.getClass().getSimpleName() + " is already edited");
            }

            return (RowContentEditor) m_activePart;
        } finally {
            m_stateLock.unlock();
        }
    }

    /**
     * Inserts a row at {@code rowIndex}.
     * Moves the row pointed to by {@code rowIndex} and all following rows.
     * If content editor is currently being used to edit another row or column, throws.
     */
    public final RowEditor insertRow(SheetEditor.RowInsertPolicy rowInsertPolicy, int rowIndex, boolean editContent, AddCardParams addCardParams) throws UnsupportedOperationException {
        // The index the engine returns, not rowIndex, is used for the card lane, the source id and
        // the part editor. editContent chooses a RowContentEditor for editing the new row's cells
        // or a plain RowEditor for the insertion alone.
        m_stateLock.lock();

        try {
            Logger.v("GridEditor - request to insert row at %d, current state %s, m_activePart == null is %b", rowIndex, m_state, m_activePart == null);

            if (m_state != GridEditor.State.EDIT_STARTED) {
                throw new IllegalStateException("not in started state");
            }

            if (m_activePart != null) {
                throw new IllegalStateException(m_activePart.getClass().getSimpleName() + " is already edited");
            }

            int insertedRowIndex = m_editorWrapper.insertRow(rowInsertPolicy, rowIndex);
            applyCardLaneToRow(insertedRowIndex, addCardParams);

            long sourceId = getSourceId(insertedRowIndex);

            if (editContent) {
                m_activePart = new RowContentEditor(m_grid.getSheetEngineWrapper(), this, insertedRowIndex, sourceId, m_gridCallFactory);

            } else {
                m_activePart = new RowEditor(m_grid.getSheetEngineWrapper(), this, insertedRowIndex, sourceId, m_gridCallFactory);

            }

            return (RowEditor) m_activePart;
        } finally {
            m_stateLock.unlock();
        }
    }

    /**
     * No-op when the row index is negative, no params were given, or the pivot value index is
     * negative. Otherwise it selects that picklist option in a parser for the pivot column at the
     * row and writes the parsed result through the open editor, so m_editorWrapper must be set.
     * The try-with-resources blocks close the result before the parser.
     */
    public final void applyCardLaneToRow(int rowIndex, AddCardParams addCardParams) {
        if (rowIndex < 0 || addCardParams == null || addCardParams.getPivotColumnValueIndex() < 0) {
            return;
        }

        try (InputParser parser = m_grid.getSheetEngineWrapper().getParser(addCardParams.getPivotColumnIndexAsInt(), rowIndex)) {
            parser.setPicklistOption(addCardParams.getPivotColumnValueIndex());
            try(InputParser.Result result = parser.createResult()) {
                m_editorWrapper.setInput(addCardParams.getPivotColumnIndexAsInt(), rowIndex, result);
            }
        }
    }

    /**
     * Form without content editing or card params. It turns an UnsupportedOperationException into
     * a reported metric and false, while the IllegalStateException for a wrong state or a busy
     * part still propagates.
     */
    public boolean insertRow(SheetEditor.RowInsertPolicy rowInsertPolicy, int rowIndex) {
        try {
            insertRow(rowInsertPolicy, rowIndex, false, null);
            return true;
        } catch (UnsupportedOperationException e){
            MetricsReporter
                .getInstance()
                .reportException(
                    e,
                    "Trying to perform an operation not supported by KMM Sheet Engine"
                );
            return false;
        }


    }

    /**
     * Inserts a row and if the AddCardParams specify a valid pivot column and parser value, assigns
     * that value to the card for the inserted row.
     *
     * @param addCardParams Defines the configuration of the inserted row. See {@link AddCardParams}
     * @return a {@link RowContentEditor} for the newly inserted row.
     */
    public RowEditor addCardAndEdit(AddCardParams addCardParams) {
        // Integer.MAX_VALUE in the params means append: with 10 rows the height 10 is used, so the
        // row goes after the last one.
        int rowIndex = addCardParams.getRowIndexAsInt();
        if (rowIndex == Integer.MAX_VALUE) {
            rowIndex = getGrid().getSheetEngineWrapper().getHeight();
        }

        return insertRow(addCardParams.getRowInsertPolicy(), rowIndex, true, addCardParams);
    }

    /**
     * Inserts a row into position 0.
     * @return a {@link RowContentEditor} for the newly inserted row.
     */
    public RowEditor addRowAndEditContent() {
        // No card params are given, so applyCardLaneToRow returns at once.
        return insertRow(SheetEditor.RowInsertPolicy.VisualAdd, 0, true, null);
    }

    /**
     * 
     * Deletes a row at {@code rowIndex}.
     * Moves the row pointed to by {@code rowIndex} and all following rows.
     * If another editor is currently being used to edit another row or column, throws.
     */
    public void deleteRow(int rowIndex) {
        // The source id must be read before deleteRow removes the row. The part editor gets row
        // index -1 because the row no longer exists. It still occupies m_activePart, so further
        // part operations throw until the deletion is committed or the session ends.
        m_stateLock.lock();

        try {
            Logger.v("GridEditor - request to delete row at %d, current state %s, m_activePart == null is %b", rowIndex, m_state, m_activePart == null);

            if (m_state != GridEditor.State.EDIT_STARTED) {
                throw new IllegalStateException("not in started state");
            }

            if (m_activePart != null) {
                throw new IllegalStateException(m_activePart.getClass().getSimpleName() + " s already edited");
            }

            long sourceId = getSourceId(rowIndex);

            m_editorWrapper.deleteRow(rowIndex);

            m_activePart = new RowEditor(m_grid.getSheetEngineWrapper(), this, -1, sourceId, m_gridCallFactory);
        } finally {
            m_stateLock.unlock();
        }
    }

    public boolean setCardsConfig(long primaryDescriptorRowId, int primaryColumnIndex, long secondaryDescriptorRowId,
                                  int secondaryColumnIndex, long timeoutMillis) {
        // Runs a one-shot edit from READY: it waits for READY, opens an editor on a fresh update
        // lock, sets and commits the card configuration, then closes the lock and the editor, all
        // under the state lock, so m_state stays READY. It returns false only when a wait for
        // READY times out or is interrupted; an engine exception propagates after the finally
        // block has closed both. The editor takes both row ids before both column indexes.
        m_stateLock.lock();
        try {
            while (m_state != GridEditor.State.READY) {
                StartResult exception = awaitReadyState(timeoutMillis);
                if (exception != null) {
                    return false;
                }
            }

            makeEditor();
            try {
                m_editorWrapper.setCardsConfig(primaryDescriptorRowId, secondaryDescriptorRowId, secondaryColumnIndex, primaryColumnIndex);
                m_editorWrapper.commit();
            } finally {
                m_updateLockHolderWrapper.close();
                m_editorWrapper.close();
                m_updateLockHolderWrapper = null;
                setEditorWrapper(null);
                Logger.w("Setting editorWrapper to null in setCardsConfig()");
            }
        } finally
        {
            m_stateLock.unlock();
        }
        return true;
    }

    /**
     * Starts row move at {@code rowIndex}. Use pasteRow() to move it to another location
     * 
     */
    public void cutRow(int rowIndex) {
        // Creates a RowMoveEditor for the row; pasteRow requires this part to be the active one.
        m_stateLock.lock();

        try {
            Logger.v("GridEditor - request to cut row at %d, current state %s, m_activePart == null is %b", rowIndex, m_state, m_activePart == null);

            if (m_state != GridEditor.State.EDIT_STARTED) {
                throw new IllegalStateException("not in started state");
            }

            if (m_activePart != null) {
                throw new IllegalStateException(m_activePart.getClass().getSimpleName() + " is already edited");
            }

            long sourceId = getSourceId(rowIndex);

            m_activePart = new RowMoveEditor(m_grid.getSheetEngineWrapper(), this, rowIndex, sourceId, m_gridCallFactory);
        } finally {
            m_stateLock.unlock();
        }
    }

    /**
     * Ends row move started by cutRow().
     * @param rowIndex insertion point
     */
    public long pasteRow(int rowIndex) {
        // Requires the part created by cutRow; the move and the returned value come from
        // RowMoveEditor.pasteBeforeRow, with rowIndex as the insertion point.
        m_stateLock.lock();

        try {
            Logger.v("GridEditor - request to edit paste row at %d, current state %s, m_activePart == null is %b", rowIndex, m_state, m_activePart == null);

            if (m_state != GridEditor.State.EDIT_STARTED) {
                throw new IllegalStateException("not in started state");
            }

            if (!(m_activePart instanceof RowMoveEditor)) {
                throw new IllegalStateException(m_activePart.getClass().getSimpleName() + " is not cut");
            }

            return ((RowMoveEditor) m_activePart).pasteBeforeRow(rowIndex);
        } finally {
            m_stateLock.unlock();
        }
    }

    /**
     * Callback that modifyRow uses to apply one structural change to a row through the open
     * editor.
     */
    public interface RowModification {
        void modify(SheetEditorWrapper editor, int rowIndex);
    }

    public final void modifyRow(int rowIndex, String description, RowModification modification) {

        // Several changes to the same row can be applied in one session: the first creates a
        // RowEditor, later ones reuse it. The modification runs before the part is created, so if
        // it throws, no part is recorded.
        m_stateLock.lock();

        try {
            Logger.v("GridEditor - request to modify row at %d, modification %s, current state %s, m_activePart == null is %b", rowIndex, description, m_state, m_activePart == null);

            if (m_state != GridEditor.State.EDIT_STARTED) {
                throw new IllegalStateException("not in started state");
            }

            if (m_activePart != null) {
                if (!(m_activePart instanceof RowEditor)) {
                    throw new IllegalStateException(m_activePart.getClass().getSimpleName() + " is already edited");
                }

                if (((RowEditor) m_activePart).getRowIndex() != rowIndex) {
                    throw new IllegalStateException("another row is already edited");
                }
            }

            modification.modify(Assume.notNull(m_editorWrapper), rowIndex);

            if (m_activePart == null) {
                long sourceId = getSourceId(rowIndex);
                m_activePart = new RowEditor(m_grid.getSheetEngineWrapper(), this, rowIndex, sourceId, m_gridCallFactory);
            }
        } finally {
            m_stateLock.unlock();
        }
    }

    public void indentRow(int rowIndex, boolean indent) {
        // The description only labels the log line; the lambda captures indent and forwards it
        // with the row index that modifyRow passes in.
        modifyRow(rowIndex, indent ? "indent" : "unindent", (SheetEditorWrapper editor, int theRowIndex) -> editor.indentRow(theRowIndex, indent));
    }

    public void expandRow(int rowIndex, boolean expand) {
        modifyRow(rowIndex, expand ? "expand" : "collapse", (SheetEditorWrapper editor, int theRowIndex) -> editor.expandRow(theRowIndex, expand));
    }

    public void lockRow(int rowIndex, boolean lock) {
        modifyRow(rowIndex, lock ? "lock" : "unlock", (SheetEditorWrapper editor, int theRowIndex) -> editor.lockRow(theRowIndex, lock));
    }

    public void moveCard(int rowIndex, int targetSlot, int targetIndex) {
        // Goes through the same single-row check, so it throws when another row or a part that is
        // not a row editor is active.
        modifyRow(rowIndex, "move card", (SheetEditorWrapper editor, int theRowIndex) -> editor.moveCard(theRowIndex, targetSlot, targetIndex));
    }

    /**
     * Counterpart of RowModification for the column changes that modifyColumn applies.
     */
    public interface ColumnModification {
        void modify(SheetEditorWrapper editor, int columnIndex);
    }

    public void modifyColumn(int columnIndex, String description, ColumnModification modification) {

        // Mirrors modifyRow for columns. The ColumnEditor is keyed by the sheet id rather than a
        // row source id, so no engine row is read here.
        m_stateLock.lock();

        try {
            Logger.v("GridEditor - request to modify column at %d, modification %s, current state %s, m_activePart == null is %b", columnIndex, description, m_state, m_activePart == null);

            if (m_state != GridEditor.State.EDIT_STARTED) {
                throw new IllegalStateException("not in started state");
            }

            if (m_activePart != null) {
                if (!(m_activePart instanceof ColumnEditor)) {
                    throw new IllegalStateException(m_activePart.getClass().getSimpleName() + " is already edited");
                }

                if (((ColumnEditor) m_activePart).getColumnIndex() != columnIndex) {
                    throw new IllegalStateException("another column is already edited");
                }
            }

            modification.modify(m_editorWrapper, columnIndex);

            if (m_activePart == null) {
                m_activePart = new ColumnEditor(m_grid.getSheetEngineWrapper(), this, columnIndex, m_grid.getSheetEngineWrapper().getSheetId());
            }
        } finally {
            m_stateLock.unlock();
        }
    }

    public void lockColumn(int columnIndex, boolean lock) {
        modifyColumn(columnIndex, lock ? "lock" : "unlock", (SheetEditorWrapper editor, int theColumnIndex) -> editor.lockColumn(theColumnIndex, lock));
    }

    public void hideColumn(int columnIndex, boolean hide) {
        modifyColumn(columnIndex, hide ? "hide" : "unhide", (SheetEditorWrapper editor, int theColumnIndex) -> editor.hideColumn(theColumnIndex, hide));
    }

    public void setColumnWidth(int columnIndex, int width) {
        modifyColumn(columnIndex, "width", (SheetEditorWrapper editor, int theColumnIndex) -> editor.setColumnWidth(theColumnIndex, width));
    }

    public boolean verifyEditingState() {
        // Reports a metric instead of throwing, so callers can test the state and back off.
        m_stateLock.lock();
        try {
            boolean editingState = m_state == State.EDIT_STARTED;
            if (! editingState) {
                MetricsReporter.getInstance().reportException(new IllegalStateException("not in started state"), "not in started state, current state is %s", m_state);
            }
            return editingState;
        } finally {
            m_stateLock.unlock();
        }
    }

    public boolean isEditingOrCommitting() {
        // True for the open session and both committing states; READY and UPDATE_STARTED give
        // false.
        m_stateLock.lock();
        try {
            switch (m_state) {
                case EDIT_STARTED:
                case EDIT_COMMITTING:
                case EDIT_COMMITTING_ABANDONED:
                    return true;
                default:
                    return false;
            }
        } finally {
            m_stateLock.unlock();
        }
    }

    /**
     * Plain commit: not a continuous save and not entering edit mode.
     */
    public CallbackFuture<EditResult> commitEdits() {
        return commitEdits(false, false);
    }
    /**
     * Commits changes done during editing.
     * Prerequisite: startEdit() succeeded.
     * @param isContinuousSave passed on to the commit call of the active part
     * @param isEnteringEditMode passed on to the commit call of the active part
     */
    public CallbackFuture<EditResult> commitEdits(boolean isContinuousSave, boolean isEnteringEditMode) {
        // READY gives an empty result at once. In EDIT_STARTED with no pending change, the part is
        // cleared but the session stays open. Both committing states return the call already in
        // flight, so repeated commits do not submit twice, and UPDATE_STARTED throws.
        m_stateLock.lock();
        try {
            Logger.v("GridEditor - request to commit edits, current state %s, m_activePart == null is %b", m_state, m_activePart == null);

            switch(m_state) {
            case READY:
                return new ImmediateFuture<EditResult>(new EditResult());

            case EDIT_STARTED:
                if (m_editorWrapper.isEmpty()) {
                    Logger.v("GridEditor - editor is empty - nothing to commit");
                    clearActivePart();
                    return new ImmediateFuture<EditResult>(new EditResult());
                }

                // The async queue may start the call at once. The state is set right after, with
                // the lock held, so the call's startCommit waits for it. There is no break, so the
                // freshly stored future is returned by the next case.
                m_committingCall = Dispatcher.getGlobal().getAsyncQueue().submit(m_activePart.makeCall(isContinuousSave, isEnteringEditMode));
                setState(GridEditor.State.EDIT_COMMITTING);
            case EDIT_COMMITTING:
            case EDIT_COMMITTING_ABANDONED:
                return Assume.notNull(m_committingCall);

            default:
                throw new IllegalStateException("not in editing state " + m_state);
            }
        } finally {
            m_stateLock.unlock();
        }
    }

    public void commitEditsLocally() {
        // Commits the editor without any remote call, then restarts the same editor wrapper on the
        // update lock, which is still held. The session therefore continues in EDIT_STARTED with
        // no part. If the restart fails, the session is torn down to READY and the error rethrown.
        // Outside EDIT_STARTED it does nothing.
        m_stateLock.lock();

        try {
            Logger.v("GridEditor - request to commit edits locally, current state %s, m_activePart == null is %b", m_state, m_activePart == null);

            if (m_state != GridEditor.State.EDIT_STARTED)
                return;
            assertEditing();
            m_editorWrapper.commit();

            try {
                m_editorWrapper.start(m_updateLockHolderWrapper);
            } catch (Throwable e) {
                returnToReadyState();
                throw e;
            }
            clearActivePart();
        } finally {
            m_stateLock.unlock();
        }
    }


    /**
     * Indicates end of external update
     */
    public void finishExternalUpdate() {
        // Outside UPDATE_STARTED it does nothing; otherwise returnToReadyState releases the update
        // lock and wakes the waiters.
        m_stateLock.lock();

        try {
            Logger.v("GridEditor - request to finish external updates, current state %s", m_state);

            if (m_state != GridEditor.State.UPDATE_STARTED)
                return;
            assertUpdating();
            returnToReadyState();
        } finally {
            m_stateLock.unlock();
        }
    }

    public final void startCommit() {
        // Runs on the worker at the start of EditCommitCall.call. commitEdits has normally set
        // EDIT_COMMITTING already, so the state is usually left unchanged. Taking the lock makes
        // it wait until commitEdits has finished setting the state. READY and UPDATE_STARTED
        // throw.
        m_stateLock.lock();
        try {
            Logger.v("GridEditor - starting commit, current state %s", m_state);
            switch (m_state) {
            case READY:
                throw new IllegalStateException("committing in ready state");

            case EDIT_STARTED:
                setState(GridEditor.State.EDIT_COMMITTING);
            case EDIT_COMMITTING_ABANDONED:
            case EDIT_COMMITTING:
                return;

            default:
                throw new IllegalStateException("not in a valid state " + m_state);
            }
        } finally {
            m_stateLock.unlock();
        }
    }

    /**
     * Reports success as a continuous save.
     */
    public void onSuccess(boolean isEnteringEditMode) {
        onRemoteSuccess(true, isEnteringEditMode);
    }

    public final void onRemoteSuccess(boolean isContinuousSave, boolean isEnteringEditMode) {
        // In EDIT_COMMITTING the committed part is cleared and the session reopens for more edits,
        // or ends if no editor remains. An abandoned commit reverts what the editor still holds
        // and returns to READY through the finally block, even if revert throws.
        m_stateLock.lock();
        try {
            Logger.v("GridEditor - commit succeeded, current state %s", m_state);
            m_committingCall = null;

            switch (m_state) {
            case EDIT_STARTED:
                // only continuous saves complete while the edit session is still open
                if (!isContinuousSave) {
                    throw new IllegalStateException("not in a valid state " + m_state);
                }
                if (!isEnteringEditMode) {
                    returnToReadyState();
                }
                break;

            case EDIT_COMMITTING:
                if (m_editorWrapper == null) {
                    returnToReadyState();
                    break;
                }
                clearActivePart();
                setState(GridEditor.State.EDIT_STARTED);
                break;

            case EDIT_COMMITTING_ABANDONED:
                try {
                    if (m_editorWrapper != null) {
                        m_editorWrapper.revert();
                    }
                } finally {
                    returnToReadyState();
                }
                break;

            default:
                throw new IllegalStateException("not in a valid state " + m_state);
            }
        } finally {
            m_stateLock.unlock();
        }
    }

    public final void onRemoteFailure(boolean isContinuousSave, boolean isEnteringEditMode) {
        // Unlike success, a failed commit in EDIT_COMMITTING keeps the active part and reopens the
        // session, so the same edits can be committed again or reverted. Without an editor, or
        // after the edit was abandoned, it ends in READY. A failed continuous save in EDIT_STARTED
        // follows the same rule as a successful one.
        m_stateLock.lock();
        try {
            Logger.v("GridEditor - commit failed, current state %s", m_state);
            m_committingCall = null;

            switch (m_state) {
            case EDIT_STARTED:
                if (!isContinuousSave) {
                    throw new IllegalStateException("not in a valid state " + m_state);
                }
                if (!isEnteringEditMode) {
                    returnToReadyState();
                }
                break;

            case EDIT_COMMITTING:
                if (m_editorWrapper != null) {
                    setState(GridEditor.State.EDIT_STARTED);
                    break;
                }
                returnToReadyState();
                break;

            case EDIT_COMMITTING_ABANDONED:
                if (m_editorWrapper != null) {
                    m_editorWrapper.revert();
                }
                returnToReadyState();
                break;

            default:
                throw new IllegalStateException("not in a valid state " + m_state);
            }
        } finally {
            m_stateLock.unlock();
        }
    }
    
    /**
     * Transaction around applying a commit response. init swaps the session's editor for an
     * updater on the upgraded write lock. end reads the changes, swaps back, and clears the part
     * unless this was a continuous save.
     */
    public abstract static class EditResponseProcessor implements Transactional {

        public final GridEditor m_editor;
        public SheetChangeDescriptorWrapper m_changes;
        public final boolean m_isContinuousSave;
        public final boolean m_entringEditMode;

        public EditResponseProcessor(GridEditor editor, boolean isContinuousSave, boolean isEnteringEditMode) {
            m_editor = editor;
            m_isContinuousSave = isContinuousSave;
            m_entringEditMode = isEnteringEditMode;
        }

        /**
         * Nothing to release here; the GridEditor switch methods close the wrappers.
         */
        @Override
        public void close() {
        }


        @Override
        public void init() {
            Logger.v("GridEditor - starting to process row response, current state %s", m_editor.m_state);
            Logger.i("%1$s.init() calling EDIT --> UPDATE on thread %2$s", EditResponseProcessor.this, Thread.currentThread().getId());
            // Throws IllegalStateException unless an update lock and an editor are present, that
            // is, unless an edit session is open.
            m_editor.switchFromEditToUpdate();
        }

        @Override
        public void end() {
            Logger.i("%1$s.end() UPDATE --> EDIT on thread %2$s", EditResponseProcessor.this, Thread.currentThread().getId());
            
            // The descriptor is read before switchFromUpdateToEdit, which commits and closes the
            // updater and clears m_updaterWrapper; after that, getUpdater would return null.
            m_changes = getUpdater().getChangesDescriptor();
            m_editor.switchFromUpdateToEdit();
            // A continuous save keeps the active part, so editing goes on; otherwise the part is
            // cleared once its response has been applied. A missing part is reported, not thrown.
            if(!m_isContinuousSave) {
                if (m_editor.m_activePart != null) {
                    m_editor.m_activePart.clear();
                }
                else {
                    MetricsReporter.getInstance().reportException(new IllegalStateException("ap not allocated"), "GridEditor - m_activePart is null");
                }
            }
            Logger.v("GridEditor - done to process row response, current state %s", m_editor.m_state);

        }

        /**
         * Null until end has run.
         */
        public final SheetChangeDescriptorWrapper getChanges()
        {
            return m_changes;
        }
        
        /**
         * Set only between init and end; null outside that window.
         */
        public final SheetUpdaterWrapper getUpdater() {
            return m_editor.m_updaterWrapper;
        }
    }

    public static List<Integer> getChangedCellIndexes(SheetEngineWrapper engine, SheetRowChangeWrapper row) {
        // Maps each modified cell of the row change to its column index through the engine, in
        // enumeration order. A null row gives an empty list.
        List<Integer> result = new ArrayList<>();
        if (row != null) {
            row.enumerateModifiedCells((columnId, changeset) -> {
                Integer cell = engine.findColumnById(columnId);
                result.add(cell);
                return true;
            });
        }
        return result;
    }

    public static final class EditResult {
        /**
         * If true, the local data set no longer matches the server data set.
         */
        public final boolean needsRefresh;
        /**
         * A hint on the grid part that has become stale.
         */
        public final Long editedRowId;
        /**
         * An indication that new row was added during content edit.
         */
        public boolean isRowAdded;
        /**
         * A report of updates made to grid, if any.
         */
        public final SheetChangeDescriptorWrapper gridChange;

        /**
         * A report indicating if newly added rows also contain additional data.
         */
        public boolean containsAdditionalRows;

        /**
         * The empty result used when there is nothing to commit: no refresh, no row id, no added
         * row, no change report.
         */
        public EditResult() {
            this(false, null, false, null, false);
        }

        public EditResult(boolean needsRefresh, Long editedRowId, boolean isRowAdded, SheetChangeDescriptorWrapper gridChange, boolean containsAdditionalRows) {
            this.needsRefresh = needsRefresh;
            this.editedRowId = editedRowId;
            this.isRowAdded = isRowAdded;
            this.gridChange = gridChange;
            this.containsAdditionalRows = containsAdditionalRows;
        }
    }

    /**
     * Executes the remote commit call and reports its outcome back to the editor.
     */
    public abstract static class EditCommitCall implements CancellableCallable<EditResult> {
        public final GridEditor m_editor;
        /**
         * m_cancelled is read and written, and m_futureResult written, only under this object's
         * monitor. A cancel therefore either stops the remote call from starting or cancels its
         * future.
         */
        public CallbackFuture<Boolean> m_futureResult;
        public boolean m_cancelled;
        public boolean m_isContinuousSave;
        public boolean m_entringEditMode;

        public EditCommitCall(GridEditor editor, boolean isContinuousSave, boolean isEnteringEditMode) {
            m_editor = editor;
            m_isContinuousSave = isContinuousSave;
            m_entringEditMode = isEnteringEditMode;
        }

        @Override
        public final synchronized void cancel() {
            // Called before remoteExecute, it only sets the flag, so call returns null without
            // running the remote call. Called after, it cancels the running future, which makes
            // get throw CancellationException.
            m_cancelled = true;
            if (m_futureResult != null) {
                m_futureResult.cancel(true);
            }
        }

        @Override
        public final EditResult call() throws Exception {
            Logger.v("GridEditor - executing commit call, current state %s", m_editor.m_state);
            AbstractCall<Boolean> call = getCall();
            boolean callCompleted = false;
            // Runs before the try, so the state is committing on every path that reaches the
            // finally block.
            m_editor.startCommit();
            Boolean called = false;
            try {
                synchronized (this) {
                    // Cancelled before the remote call started: returns null, and the finally
                    // block reports failure, which reopens or ends the session.
                    if (m_cancelled) {
                        return null;
                    }
                    m_futureResult = m_editor.m_grid.remoteExecute(call);
                }
                called = m_futureResult.get();
                // Set once the remote future returns any value. From then on the finally block
                // reports success, even if handleResult throws.
                callCompleted = true;
                EditResult commitResult = handleResult(called);

                return commitResult;
            } catch (CancellationException cex) {
                Logger.v("GridEditor - commit call cancelled, current state %s", m_editor.m_state);
            } catch (ExecutionException ex) {
                Logger.v("GridEditor - commit call threw exception '%s', current state %s",
                        ex.getMessage(), m_editor.m_state);
                MetricsReporter.getInstance().reportException(ex.getCause(),
                        "GridEditor - commit call threw exception, current state %s", m_editor.m_state);
                // The cause is rethrown so the queue's future fails with the original exception
                // rather than the ExecutionException wrapper.
                throw (Exception) ex.getCause();
            } finally {
                // cleanup always comes before the state callback. Once the try is entered, exactly
                // one of onRemoteSuccess and onRemoteFailure runs, and either one clears
                // m_committingCall.
                call.cleanup();
                if(callCompleted)
                {
                    m_editor.onRemoteSuccess(m_isContinuousSave, m_entringEditMode);
                }
                else
                {
                    m_editor.onRemoteFailure(m_isContinuousSave, m_entringEditMode);
                }
            }
            
            // Reached only after a cancellation during get; the caller's future then yields null.
            return null;
        }

        public abstract AbstractCall<Boolean> getCall();

        public abstract EditResult handleResult(Boolean called);
    }
    
    
    public ChangeListWrapper revertEdits() {
        // Captures the pending change list before revert discards it, then replaces the editor
        // with a fresh one started on the same update lock. The session stays in EDIT_STARTED, and
        // the part is kept and told which changes were dropped. Any failure tears everything down
        // to READY and rethrows. Other states return null and change nothing.
        m_stateLock.lock();
        
        ChangeListWrapper deletedChanges = null;
        try {
            Logger.v("GridEditor - request to undo edits, current state %s", m_state);
    
            switch(m_state) {
            case EDIT_STARTED:
                assertEditing();
    
                try {
                    deletedChanges = getChanges();
                    m_editorWrapper.revert();
                    m_editorWrapper.close();
                    setEditorWrapper(null);
                    setEditorWrapper(m_grid.getSheetEngineProvider().createSheetEditorWrapper(m_grid.getEngineSheet(), m_grid.getKMMEngineSheet(), m_grid.getSheetEngineWrapper()));
                    m_editorWrapper.start(m_updateLockHolderWrapper);
                    if (m_activePart != null) {
                        m_activePart.onRevertEdits(deletedChanges);
                    }
                } catch (Throwable e) {
                    returnToReadyState();
                    throw e;
                }
                break;
        
            default:
                return null;
            }
        } finally {
            m_stateLock.unlock();
        }
        return deletedChanges;
    }

    public void discardChangesAndAbandonEdits() {
        // The part is told first because abandonEdits clears it when the session ends.
        if (m_activePart != null) {
            m_activePart.onDiscardChanges();
        }
        abandonEdits();
    }
    
    /**
     * Abandons an in-progress edit.
     * Returns immediately or after blocking on a lock if the editor has been used and not committed.
     */
    public void abandonEdits() {
        // In EDIT_STARTED the changes are reverted and the session ends; the finally block reaches
        // READY even if revert throws. A running commit is not stopped here: the state is only
        // marked, so the call's outcome handler reverts and ends the session. Other states are
        // ignored.
        m_stateLock.lock();

        try {
            Logger.v("GridEditor - request to abandon edits, current state %s", m_state);

            switch(m_state) {
            case EDIT_STARTED:
                assertEditing();

                try {
                    m_editorWrapper.revert();
                } finally {
                    returnToReadyState();
                }
                break;

            case EDIT_COMMITTING:
                setState(GridEditor.State.EDIT_COMMITTING_ABANDONED);
                break;
                
            default:
                break;
            }
        } finally {
            m_stateLock.unlock();
        }
    }

    public CallbackFuture<EditResult> reconnect() {
        // Lets a caller pick up the future of a commit already in flight; outside the committing
        // states it returns null.
        m_stateLock.lock();

        try {
            Logger.v("GridEditor - request to reconnect, current state %s", m_state);

            final CallbackFuture<EditResult> result;

            switch(m_state) {
            case EDIT_COMMITTING:
            case EDIT_COMMITTING_ABANDONED:
                result = m_committingCall;
                break;

            default:
                return null;
            }

            return result;
        } finally {
            m_stateLock.unlock();
        }
    }

    public Grid getGrid() {
        return m_grid;
    }
    
    /**
     * Read without the lock; null when no session is open or while a response is being applied.
     */
    public SheetEditorWrapper getSheetEditorWrapper() {
        return m_editorWrapper;
    }


    public ChangeListWrapper getChanges() {
        // A one-element array lets the lambda store its argument, since captured locals must be
        // effectively final; if the callback runs several times, the last list wins. Null when no
        // editor exists.
        final ChangeListWrapper[] editedChanges = new ChangeListWrapper[] {null};
        if (m_editorWrapper != null) {
            m_editorWrapper.collectAndEnumerateChanges(list -> {
                editedChanges[0] = list;
                return true;
            });
        }
        return editedChanges[0];
    }

    public final long getSourceId(int rowIndex) {
        // Fills a fresh RowInfo from the engine row and keeps only its source id.
        RowInfo rowInfo = new RowInfo();
        m_grid.getSheetEngineWrapper().getRow(rowIndex, rowInfo);
        return rowInfo.sourceId;
    }

    public final void returnToReadyState() {
        // Clears the part first, then closes the locks and wrappers, and only then sets READY and
        // wakes the waiters, so a woken thread finds no lock still held by this session. Callers
        // must hold m_stateLock, because signalAll requires the lock.
        clearActivePart();
        clearAllSheetChangers();
        setState(GridEditor.State.READY);
        m_readyCondition.signalAll();
    }

    public final void clearActivePart() {
        if (m_activePart != null) {
            m_activePart.clear();
            m_activePart = null;
        }
    }

    public final void makeEditor() {
        // Takes the update lock, creates an editor and starts it on that lock. On failure each
        // layer undoes its own step, the editor first and then the lock, and nulls the field
        // before rethrowing, so a failed start leaves no lock held. Setting the state is left to
        // the caller.
        m_updateLockHolderWrapper = m_grid.getSheetEngineWrapper().lockForUpdate();
        try {
            setEditorWrapper(m_grid.getSheetEngineProvider().createSheetEditorWrapper(m_grid.getEngineSheet(), m_grid.getKMMEngineSheet(), m_grid.getSheetEngineWrapper()));
            try {
                m_editorWrapper.start(m_updateLockHolderWrapper);
            } catch (Throwable e)
            {
                m_editorWrapper.close();
                setEditorWrapper(null);
                Logger.w("Setting editorWrapper to null in makeEditor()");
                throw e;
            }
        } catch (Throwable e) {
            m_updateLockHolderWrapper.close();
            m_updateLockHolderWrapper = null;
            throw e;
        }
    }

    public final void switchFromEditToUpdate() {
        // Needs an open session. The editor is committed and then closed, even if commit throws.
        // The update lock, still held, is upgraded to a write lock for a new updater. If that
        // fails, the write lock and then the updater are closed before rethrowing, while the
        // update lock stays for returnToReadyState.
        assertEditing();

        try {
            m_editorWrapper.commit();
        } finally {
            m_editorWrapper.close();
            setEditorWrapper(null);
            Logger.w("Setting editorWrapper to null in switchFromEditToUpdate()");
        }

        setUpdaterWrapper(m_grid.getSheetEngineProvider().createSheetUpdaterWrapper(m_grid.getEngineSheet(), m_grid.getKMMEngineSheet(), m_grid.getSheetEngineWrapper()));

        try {
            m_writeLockHolderWrapper = m_updateLockHolderWrapper.upgradeToWrite();
            try {
                m_updaterWrapper.start(m_writeLockHolderWrapper);
            } catch (Throwable e) {
                m_writeLockHolderWrapper.close();
                m_writeLockHolderWrapper = null;
                throw e;
            }
        } catch (Throwable e) {
            m_updaterWrapper.close();
            setUpdaterWrapper(null);
            throw e;
        }
    }

    public final void switchFromUpdateToEdit() {
        // Reverse of switchFromEditToUpdate: commit and close the updater, release the write lock,
        // then start a new editor on the update lock held throughout. If the editor cannot start,
        // it is closed and nulled, and a commit outcome in EDIT_COMMITTING that finds no editor
        // returns to READY.
        assertApplyingUpdates();

        try {
            m_updaterWrapper.commit();
        } finally {
            m_updaterWrapper.close();
            setUpdaterWrapper(null);
        }

        m_writeLockHolderWrapper.close();
        m_writeLockHolderWrapper = null;

        setEditorWrapper(m_grid.getSheetEngineProvider().createSheetEditorWrapper(m_grid.getEngineSheet(), m_grid.getKMMEngineSheet(), m_grid.getSheetEngineWrapper()));
        try {
            m_editorWrapper.start(m_updateLockHolderWrapper);
        } catch (Throwable e) {
            m_editorWrapper.close();
            setEditorWrapper(null);
            Logger.w("Setting editorWrapper to null in switchFromUpdateToEdit()");
            throw e;
        }
    }

    public final void clearAllSheetChangers() {
        // The update lock is closed first, then the write lock, the updater and the editor, each
        // field nulled after its close. An SMException from a close is reported rather than
        // thrown, so returnToReadyState still sets READY.
        try {
            if (m_updateLockHolderWrapper != null) {
                m_updateLockHolderWrapper.close();
                m_updateLockHolderWrapper = null;
            }

            if (m_writeLockHolderWrapper != null) {
                m_writeLockHolderWrapper.close();
                m_writeLockHolderWrapper = null;
            }
            if (m_updaterWrapper != null) {
                m_updaterWrapper.close();
                setUpdaterWrapper(null);
            }
            if (m_editorWrapper != null) {
                m_editorWrapper.close();
                setEditorWrapper(null);
                Logger.w("Setting editorWrapper to null in clearAllSheetChangers()");
            }
        } catch (SMException ex) {
            MetricsReporter.getInstance().reportException(ex, "cannot close lock");
        }
    }

    public final void assertEditing() {
        // An open edit session means the update lock plus an editor; while a response is applied,
        // assertApplyingUpdates checks for the updater and the write lock instead.
        assertUpdating();
        if (m_editorWrapper == null) {
            throw new IllegalStateException("no editor");
        }
    }

    public final void assertApplyingUpdates() {
        assertUpdating();
        if (m_updaterWrapper == null) {
            throw new IllegalStateException("no updater");
        }
        if (m_writeLockHolderWrapper == null) {
            throw new IllegalStateException("no write lock");
        }
    }

    public final void assertUpdating() {
        if (m_updateLockHolderWrapper == null) {
            throw new IllegalStateException("no write lock");
        }
    }

    public final void setState(GridEditor.State state) {
        // Only records and logs the state; waiters are woken by returnToReadyState, not here.
        Logger.v("GridEditor - switching to state %s", state);
        m_state = state;
    }

    public final void setEditorWrapper(SheetEditorWrapper editorWrapper) {
        // Does not close the wrapper it replaces. The thread id in the log traces swaps made from
        // different threads.
        long threadId = Thread.currentThread().getId();
        
        if (editorWrapper == null)
        {
            Logger.i("Setting EDITOR to null from thread %1$d", threadId);
        }
        else
        {
            Logger.d("Setting EDITOR to %1$s from thread %2$s", editorWrapper, threadId);
        }
        m_editorWrapper = editorWrapper;
    }
    
    public final void setUpdaterWrapper(SheetUpdaterWrapper updaterWrapper) {

        // Same behaviour as setEditorWrapper, for the updater.
        long threadId = Thread.currentThread().getId();
        if (updaterWrapper == null)
        {
            Logger.i("Setting UPDATER to null from thread %1$d",
                    threadId);
        }
        else
        {
            Logger.d("Setting UPDATER to %1$s from thread %2$s",
                    updaterWrapper, threadId);
        }
        m_updaterWrapper = updaterWrapper;
    }
}
