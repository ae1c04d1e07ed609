/*
 * Turns user actions on a loaded sheet into grid edits and keeps the displayed data in step with
 * the results. Most row and column operations follow one path: open an edit on the grid's editor,
 * check that the UI's model index still maps to the engine index of the same row or column id,
 * apply one editor change, then commit. The rebuild future from the commit goes to a
 * PendingModelCall, whose callback installs the new data and reports to listeners. Four
 * PendingModelCall fields separate in-flight refresh, modification, critical-path and filter work.
 * Starting a modification cancels any pending refresh. The nested SheetData holds the loaded view
 * data plus a MoveContext, which records a cut block of rows from startMoveRowByCutting through
 * updateDropTarget to commitMoveRowByPasting; finishMoveRow closes that sequence.
 */
package com.cytefen.android.activity.sheet.viewmodel;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.AppController;
import com.cytefen.android.BackgroundOperation;
import com.cytefen.android.activity.base.DefaultCallback;
import com.cytefen.android.activity.sheet.OnMessageChangeListener;
import com.cytefen.android.activity.sheet.view.grid.DrawScale;
import com.cytefen.android.activity.sheet.view.grid.GridDisplayCache;
import com.cytefen.android.activity.sheet.view.grid.GridViewSettings;
import com.cytefen.android.activity.sheet.viewmodel.gantt.Selection;
import com.cytefen.android.activity.sheet.viewmodel.gantt.Task;
import com.cytefen.android.activity.sheet.viewmodel.gantt.TrueTask;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges;
import com.cytefen.android.framework.sheetengine.filter.SheetFilter;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.firebase.FirebaseMetricsUtil;
import com.cytefen.android.metrics.firebase.FirebaseReporter;
import com.cytefen.android.metrics.firebase.Label;
import com.cytefen.android.metrics.firebase.SaveTrigger;
import com.cytefen.android.metrics.firebase.SheetCategory;
import com.cytefen.android.metrics.firebase.UILabel;
import com.cytefen.android.model.Form;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.GridEditor;
import com.cytefen.android.model.OldColumnsEditor;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.model.remote.requests.LaneSpec;
import com.cytefen.android.model.remote.requests.SortSheetCall;
import com.cytefen.android.model.remote.requests.UpdateCardSettingsParams;
import com.cytefen.android.repositories.conversations.ConversationsRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.smsheet.ColumnType;
import com.cytefen.smsheet.SheetEditor;
import com.cytefen.smsheet.async.Callback;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;

import gnu.trove.map.TLongObjectMap;
import gnu.trove.map.hash.TLongObjectHashMap;

import java.text.Collator;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlinx.coroutines.CoroutineScope;

/**
 * Sheet-specific grid view model. All results land in the SheetData installed by the constructor,
 * which getCurrentData casts back to that type.
 */
public final class SheetViewModel extends BaseSheetViewModel {
    @NonNull
    public final PendingModelCall m_refreshGridCall;
    @NonNull
    public final PendingModelCall m_modifyRowCall;
    @NonNull
    public final PendingModelCall m_updateCriticalPathCall;
    @NonNull
    public final PendingModelCall m_updateFilteringCall;
    @Nullable
    public UnreadConversationsJobHandler m_unreadConversationsJobHandler;

    public SheetViewModel(@NonNull SheetGrid grid,
                          @NonNull Resources.Theme theme,
                          @NonNull Resources resources,
                          @NonNull GridViewSettings settings,
                          @NonNull CallbackFactory callbackFactory,
                          @NonNull BitmapCache bitmapCache,
                          @Nullable ConversationsRepository conversationsRepository,
                          @Nullable HomeRepository homeRepository,
                          @NonNull EnvironmentSettingsProvider environmentSettingsProvider,
                          @NonNull Boolean isContinuousSaveEnabled,
                          @Nullable CoroutineScope coroutineScope) {
        super(grid, theme, resources, settings, callbackFactory, bitmapCache, conversationsRepository, homeRepository, environmentSettingsProvider, isContinuousSaveEnabled);
        m_refreshGridCall = new PendingModelCall(callbackFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
        m_modifyRowCall = new PendingModelCall(callbackFactory, EnumSet.noneOf(PendingModelCall.Option.class));
        m_updateCriticalPathCall = new PendingModelCall(callbackFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
        m_updateFilteringCall = new PendingModelCall(callbackFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
        if (conversationsRepository != null && coroutineScope != null) {
            m_unreadConversationsJobHandler = new UnreadConversationsJobHandler(coroutineScope, conversationsRepository);
        }
        // Must follow super, because the display cache, draw scale, style manager, bitmap cache
        // and repository all come from getters on the base class.
        setData(new SheetData(getDisplayCache(), getDrawScale(), getCellStyleManager(), getBitmapCache(), getConversationsRepository()));
    }

    @Override
    public void destroy() {
        // Only the refresh call is both detached and cancelled; the modification, critical-path
        // and filter calls are detached without the cancel step.
        m_refreshGridCall.detachAndCancel();
        m_modifyRowCall.detach();
        m_updateCriticalPathCall.detach();
        m_updateFilteringCall.detach();
        super.destroy();
    }

    @Override
    public SheetData getCurrentData() {
        // The cast holds only while setData receives SheetData instances, as the constructor
        // provides.
        return (SheetData) super.getCurrentData();
    }

    @Override
    public void refreshGrid(@NonNull final CytefenActivity activity, final RowPosition state, final boolean force, Long measureStartRowId, final RefreshGridListener listener) {
        onRefreshStarted();
        // When a refresh was triggered, the current version is recorded before load runs, so it
        // reflects the sheet as it was before this refresh.
        if (m_refreshTriggered) {
            previousSheetVersion = getGrid().getVersion();
        }
        if (m_unreadConversationsJobHandler != null) {
            // The same force flag drives both the unread-conversations job and the grid load.
            m_unreadConversationsJobHandler.runJob(getGrid(), force);
        }
        final CallbackFuture<GridViewModel.ReloadDataResult> refreshResult = (CallbackFuture<GridViewModel.ReloadDataResult>) getGrid().load(force);
        // The load future goes through doRefreshGrid on m_refreshGridCall, so a row edit started
        // meanwhile cancels this refresh through setCurrentRowCall.
        doRefreshGrid(activity, refreshResult, m_refreshGridCall, state, measureStartRowId, listener);
    }

    public void sortGrid(@NonNull final CytefenActivity activity, @NonNull List<SortViewModel.SortCriterion> criteria) {
        // Shows the sorting message and notifies the listener before any work runs, so the UI
        // reflects the sort while the server call is pending.
        onSaveStarted(OnMessageChangeListener.GridMessage.SORTING, null);
        getListener().sortStarted();

        // Prepare change parameters
        int length = criteria.size();
        // Converts each UI criterion into the call format, keeping only the column id and the
        // ascending flag, in the same order as given.
        List<SortSheetCall.SortCriterion> sortCriteria = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            SortViewModel.SortCriterion criterion = criteria.get(i);
            sortCriteria.add(new SortSheetCall.SortCriterion(criterion.getColumn().getColumnId(), criterion.isAscending()));
        }

        if (m_unreadConversationsJobHandler != null) {
            // Sorting always forces the unread-conversations job, unlike refreshGrid, which passes
            // its caller's force flag.
            m_unreadConversationsJobHandler.runJob(getGrid(), true);
        }

        // The sort future is wrapped by refreshAndReload, so the callback receives reloaded data
        // rather than the bare sort result. Because the wrapped future sits on m_refreshGridCall,
        // a row operation started during the sort cancels it.
        final CallbackFuture<GridViewModel.ReloadDataResult> result = refreshAndReload(getGrid().sort(sortCriteria), null, null);
        m_refreshGridCall.setCurrent(result, new DefaultCallback<GridViewModel.ReloadDataResult>(activity, result) {
            @Override
            public void clearProgress() {
                getListener().onClearSortProgress();
            }

            @Override
            public void onSuccess(@Nullable GridViewModel.ReloadDataResult result) {
                // Installs the reloaded data before ending the save with the SORTED message and
                // closing the sort UI.
                setLoadResult(result);
                onSaveEnded(false, true, OnMessageChangeListener.GridMessage.SORTED);
                getListener().dismissSort();
            }

            @Override
            public boolean onObjectNotFound() {
                // A missing sheet marks home data stale and drops pending comments and attachments
                // before reporting the failure. It returns true, as every onObjectNotFound
                // override here does.
                getListener().markHomeAsStale();
                getListener().clearPendingCommentsAndAttachments();
                onSaveEndedWithFailure(false);
                getListener().onGridNotFound();
                return true;
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                onSaveEndedWithFailure(false);
            }
        });
    }

    /**
     * Updates the current drop target within the grid view.
     *
     * @param rowIndex the row index at the top vertical edge of the drop target
     */
    public void updateDropTarget(int rowIndex, boolean aborted) {
        // Worked case: with rows 5 to 8 cut and all of them visible, a drag to row 7 is pulled
        // back to 5, where the check below allows it. A drag to 9 passes through canPasteAboveRow,
        // because 9 is past the last cut row.
        SheetData sheetData = getCurrentData();
        SheetData.MoveContext moveContext = sheetData.getMoveContext();
        // Clamping uses the last visible cut row, but canPasteAboveRow below uses the last cut
        // row. With first 5, last 8 and last visible 6, row 7 is not clamped, fails
        // canPasteAboveRow and becomes -1.
        if (moveContext.hasCutRow() && rowIndex > moveContext.getFirstCutRowIndex() && rowIndex <= moveContext.getLastVisibleCutRowIndex()) {
            // The cut row can never be pasted below itself
            // The special case where rowIndex == getFirstCutRowIndex() is handled below
            rowIndex = moveContext.getFirstCutRowIndex();
        }
        // Requires a cut row, because getFirstCutRowIndex throws without one. -1 hides the
        // drop indicator.
        if (aborted || !moveContext.hasCutRow() ||
                !((rowIndex == moveContext.getFirstCutRowIndex()) || moveContext.canPasteAboveRow(rowIndex))) {
            // Don't show the drop indicator if drag and drop was aborted, if there is no cut row
            // or if the pasted row would end up at the same place as the cut row
            rowIndex = -1;
        }
        int oldDropRowIndex = moveContext.getDropRowIndex();
        // Listeners hear only real changes, so repeated drag events over the same row cause no
        // redraw.
        if (rowIndex == oldDropRowIndex) {
            return;
        }
        moveContext.setDropRowIndex(rowIndex);
        // Both old and new indices are passed, so the view can clear the old indicator and draw
        // the new one.
        getListener().onDropRowIndexChanged(oldDropRowIndex, rowIndex);
    }

    public void cancelPasteMode(MetricsEvents.ActionSource src) {
        SheetData sheetData = getCurrentData();
        // No data is loaded yet, so there can be no paste mode to cancel.
        if (sheetData == null) {
            return;
        }
        if (sheetData.getMoveContext().hasCutRow()) {
            // The cancel metric is reported only when a cut is actually in progress, before
            // finishMoveRow abandons the edit and clears the move state.
            MetricsEvents.makeUIAction(Action.MOVE_ROW_CANCEL, src).report();

            finishMoveRow(sheetData);
        }
    }

    public void insertRow(@NonNull final CytefenActivity activity, final int rowIndex, @NonNull final SheetEditor.RowInsertPolicy insertPolicy,
                          @NonNull final RowOperationListener listener) {
        SheetData sheetData = getCurrentData();
        // A VisualAdd insert needs no anchor row, so the row stays null and the engine index below
        // stays 0. Other policies read the row at rowIndex to locate the anchor.
        GridRow row = insertPolicy == SheetEditor.RowInsertPolicy.VisualAdd ? null : (GridRow) sheetData.getRow(rowIndex);
        // Failing to open an edit reports failure without onSaveStarted, so no save-ended
        // notification is needed on this path.
        if (getGrid().getEditor().startEdit(2000L).isFailure()) {
            listener.onFailure();
            return;
        }
        try {
            int engineRowIndex = 0;
            if (row != null) {
                long rowId = row.getId();
                engineRowIndex = getGrid().getSheetEngineWrapper().findRowById(rowId);
                // Model row index r must match engine index r - 1. For example, model row 4 must
                // sit at engine index 3; any other value means the view is out of date, and the
                // insert is refused.
                if ((engineRowIndex == -1) || (engineRowIndex != (rowIndex - 1))) {
                    listener.onFailure();
                    return;
                }
            }
            // From here on every failure path calls onSaveEndedWithFailure, pairing it with this
            // onSaveStarted.
            onSaveStarted(null, SaveTrigger.ADD_BLANK_ROW);
            // The editor reports refusal by returning false, which is handled as a failed save
            // without committing anything.
            if (!getGrid().getEditor().insertRow(insertPolicy, engineRowIndex)) {
                onSaveEndedWithFailure(false);
                listener.onFailure();
                return;
            }
            // Commits the edit and chains a view-model rebuild. The finally block still abandons
            // edits after the commit, leaving the editor with no open edit on every exit path.
            final CallbackFuture<GridViewModel.ReloadDataResult> result = editAndRebuildViewModel(getGrid().getEditor().commitEdits(), null);
            setCurrentRowCall(result, new DefaultCallback<GridViewModel.ReloadDataResult>(activity, result) {
                @Override
                public void clearProgress() {
                    listener.onClearProgress();
                }

                @Override
                public void onSuccess(@Nullable GridViewModel.ReloadDataResult result) {
                    // A non-null result is installed directly. A null result still counts as a
                    // successful save, but the true flag and the follow-up refreshGrid reload the
                    // grid instead.
                    if (result != null) {
                        setLoadResult(result);
                        onSaveEndedWithSuccess(false);
                        listener.onSuccess();
                    } else {
                        onSaveEndedWithSuccess(true);
                        listener.onSuccess();
                        refreshGrid(activity);
                    }
                }

                @Override
                public boolean onObjectNotFound() {
                    onSaveEndedWithFailure(false);
                    listener.onRowNotFound(rowIndex);
                    return true;
                }

                @Override
                public void onFailure(@NonNull Throwable t) {
                    onSaveEndedWithFailure(false);
                    listener.onFailure();
                }
            }, null);
            // Progress for one row is shown only after the call is scheduled; callbacks clear it
            // through clearProgress.
            listener.onShowProgress(1);
        } finally {
            getGrid().getEditor().abandonEdits();
        }
    }

    public void deleteRow(@NonNull final CytefenActivity activity, final int rowIndex, @NonNull final RowOperationListener listener) {
        SheetData sheetData = getCurrentData();
        // The row is read before the edit starts; the id check below confirms it still lines up
        // with the engine.
        GridRow row = (GridRow) sheetData.getRow(rowIndex);
        if (getGrid().getEditor().startEdit(2000L).isFailure()) {
            listener.onFailure();
            return;
        }
        try {
            long rowId = row.getId();
            int engineRowIndex = getGrid().getSheetEngineWrapper().findRowById(rowId);
            // The same r to r - 1 match as in insertRow guards against deleting a row that moved
            // after the view was built.
            if ((engineRowIndex == -1) || (engineRowIndex != (rowIndex - 1))) {
                listener.onFailure();
                return;
            }
            onSaveStarted(null, null);
            // Unlike insertRow, the editor's deleteRow result is not checked, so the commit
            // proceeds directly.
            getGrid().getEditor().deleteRow(engineRowIndex);
            final CallbackFuture<GridViewModel.ReloadDataResult> result = editAndRebuildViewModel(getGrid().getEditor().commitEdits(), null);
            setCurrentRowCall(result, new DefaultCallback<GridViewModel.ReloadDataResult>(activity, result) {
                @Override
                public void clearProgress() {
                    listener.onClearProgress();
                }

                @Override
                public void onSuccess(@Nullable GridViewModel.ReloadDataResult result) {
                    if (result != null) {
                        setLoadResult(result);
                        onSaveEndedWithSuccess(false);
                        listener.onSuccess();
                    } else {
                        onSaveEndedWithSuccess(true);
                        listener.onSuccess();
                        refreshGrid(activity);
                    }
                }

                @Override
                public boolean onObjectNotFound() {
                    onSaveEndedWithFailure(false);
                    listener.onRowNotFound(rowIndex);
                    return true;
                }

                @Override
                public void onFailure(@NonNull Throwable t) {
                    onSaveEndedWithFailure(false);
                    listener.onFailure();
                }
            }, null);
            listener.onShowProgress(1);
        } finally {
            getGrid().getEditor().abandonEdits();
        }
    }

    public void lockRow(@NonNull final CytefenActivity activity, final int rowIndex, final boolean isLocking, @NonNull final RowOperationListener listener) {
        SheetData sheetData = getCurrentData();
        // Follows the same start, verify, edit, commit sequence as deleteRow, with an extra
        // handler for one server error code.
        GridRow row = (GridRow) sheetData.getRow(rowIndex);
        if (getGrid().getEditor().startEdit(2000L).isFailure()) {
            listener.onFailure();
            return;
        }
        try {
            long rowId = row.getId();
            int engineRowIndex = getGrid().getSheetEngineWrapper().findRowById(rowId);
            if ((engineRowIndex == -1) || (engineRowIndex != (rowIndex - 1))) {
                listener.onFailure();
                return;
            }
            onSaveStarted(null, null);
            getGrid().getEditor().lockRow(engineRowIndex, isLocking);
            final CallbackFuture<GridViewModel.ReloadDataResult> result = editAndRebuildViewModel(getGrid().getEditor().commitEdits(), null);
            setCurrentRowCall(result, new DefaultCallback<GridViewModel.ReloadDataResult>(activity, result) {
                @Override
                public void clearProgress() {
                    listener.onClearProgress();
                }

                @Override
                public void onSuccess(@Nullable GridViewModel.ReloadDataResult result) {
                    if (result != null) {
                        setLoadResult(result);
                        onSaveEndedWithSuccess(false);
                        listener.onSuccess();
                    } else {
                        onSaveEndedWithSuccess(true);
                        listener.onSuccess();
                        refreshGrid(activity);
                    }
                }

                @Override
                public boolean onObjectNotFound() {
                    onSaveEndedWithFailure(false);
                    listener.onRowNotFound(rowIndex);
                    return true;
                }

                @Override
                public void onUnhandledException(Throwable t) {
                    // For CallException code 1062 the save ends with the true flag, the listener
                    // gets a failure and the grid is reloaded. Every other exception goes to
                    // DefaultCallback's handling.
                    if (t instanceof CallException &&
                            ((CallException) t).getErrorCode() == 1062) {
                        onSaveEndedWithFailure(true);
                        listener.onFailure();
                        refreshGrid(activity);
                    } else {
                        super.onUnhandledException(t);
                    }
                }

                @Override
                public void onFailure(@NonNull Throwable t) {
                    onSaveEndedWithFailure(false);
                    listener.onFailure();
                }
            }, null);
            listener.onShowProgress(1);
        } finally {
            getGrid().getEditor().abandonEdits();
        }
    }

    public void lockColumn(@NonNull final CytefenActivity activity, final int columnIndex, final boolean isLocking, @NonNull ColumnOperationListener listener) {
        // The lambda receives the engine column index that updateColumn has already checked, not
        // the UI column index.
        updateColumn(activity, columnIndex, listener, (editor, index) -> editor.lockColumn(index, isLocking));
    }

    public void hideColumn(@NonNull final CytefenActivity activity, final int columnIndex, final boolean hide, @NonNull ColumnOperationListener listener) {
        updateColumn(activity, columnIndex, listener, (editor, index) -> editor.hideColumn(index, hide));
    }

    public void setColumnWidth(@NonNull final CytefenActivity activity, final int columnIndex, final int width, @NonNull ColumnOperationListener listener) {
        updateColumn(activity, columnIndex, listener, (editor, index) -> editor.setColumnWidth(index, width));
    }

    public void moveCard(final @NonNull CytefenActivity activity, int rowIndex, int toLaneIndex, int toPosition, @NonNull final RowOperationListener listener) {
        SheetData sheetData = getCurrentData();

        // Lane and position indices are passed to the editor unchanged; only the row index is
        // converted to the engine index.
        GridRow row = (GridRow) sheetData.getRow(rowIndex);
        if (getGrid().getEditor().startEdit(2000L).isFailure()) {
            listener.onFailure();
            return;
        }
        try {
            long rowId = row.getId();
            int engineRowIndex = getGrid().getSheetEngineWrapper().findRowById(rowId);
            if ((engineRowIndex == -1) || (engineRowIndex != (rowIndex - 1))) {
                listener.onFailure();
                return;
            }

            onSaveStarted(null, null);
            // Logs the engine row index actually used, not the UI row index.
            Logger.v("moveCard ix=%d lane=%d pos=%d", engineRowIndex, toLaneIndex, toPosition);
            getGrid().getEditor().moveCard(engineRowIndex, toLaneIndex, toPosition);
            final CallbackFuture<GridViewModel.ReloadDataResult> result = editAndRebuildViewModel(getGrid().getEditor().commitEdits(), null);
            setCurrentRowCall(result, new DefaultCallback<GridViewModel.ReloadDataResult>(activity, result) {
                @Override
                public void clearProgress() {
                    listener.onClearProgress();
                }

                @Override
                public void onSuccess(@Nullable GridViewModel.ReloadDataResult result) {
                    if (result != null) {
                        setLoadResult(result);
                        onSaveEndedWithSuccess(false);
                        listener.onSuccess();
                    } else {
                        onSaveEndedWithSuccess(true);
                        listener.onSuccess();
                        refreshGrid(activity);
                    }
                }

                @Override
                public boolean onObjectNotFound() {
                    onSaveEndedWithFailure(false);
                    listener.onRowNotFound(rowIndex);
                    return true;
                }

                @Override
                public void onUnhandledException(Throwable t) {
                    if (t instanceof CallException &&
                            ((CallException) t).getErrorCode() == 1062) {
                        onSaveEndedWithFailure(true);
                        listener.onFailure();
                        refreshGrid(activity);
                    } else {
                        super.onUnhandledException(t);
                    }
                }

                @Override
                public void onFailure(@NonNull Throwable t) {
                    onSaveEndedWithFailure(false);
                    listener.onFailure();
                }
            }, null);
            listener.onShowProgress(1);
        } finally {
            getGrid().getEditor().abandonEdits();
        }
    }

    /**
     * outdent chooses the direction; the rest matches lockRow, including the reload on error code
     * 1062.
     */
    public void indentRow(@NonNull final CytefenActivity activity, int rowIndex, boolean outdent, @NonNull final RowOperationListener listener) {
        SheetData sheetData = getCurrentData();
        GridRow row = (GridRow) sheetData.getRow(rowIndex);
        if (getGrid().getEditor().startEdit(2000L).isFailure()) {
            listener.onFailure();
            return;
        }
        try {
            long rowId = row.getId();
            int engineRowIndex = getGrid().getSheetEngineWrapper().findRowById(rowId);
            if ((engineRowIndex == -1) || (engineRowIndex != (rowIndex - 1))) {
                listener.onFailure();
                return;
            }

            onSaveStarted(null, null);
            getGrid().getEditor().indentRow(engineRowIndex, outdent);
            final CallbackFuture<GridViewModel.ReloadDataResult> result = editAndRebuildViewModel(getGrid().getEditor().commitEdits(), null);
            setCurrentRowCall(result, new DefaultCallback<GridViewModel.ReloadDataResult>(activity, result) {
                @Override
                public void clearProgress() {
                    listener.onClearProgress();
                }

                @Override
                public void onSuccess(@Nullable GridViewModel.ReloadDataResult result) {
                    if (result != null) {
                        setLoadResult(result);
                        onSaveEndedWithSuccess(false);
                        listener.onSuccess();
                    } else {
                        onSaveEndedWithSuccess(true);
                        listener.onSuccess();
                        refreshGrid(activity);
                    }
                }

                @Override
                public boolean onObjectNotFound() {
                    onSaveEndedWithFailure(false);
                    listener.onRowNotFound(rowIndex);
                    return true;
                }

                @Override
                public void onUnhandledException(Throwable t) {
                    if (t instanceof CallException &&
                            ((CallException) t).getErrorCode() == 1062) {
                        onSaveEndedWithFailure(true);
                        listener.onFailure();
                        refreshGrid(activity);
                    } else {
                        super.onUnhandledException(t);
                    }
                }

                @Override
                public void onFailure(@NonNull Throwable t) {
                    onSaveEndedWithFailure(false);
                    listener.onFailure();
                }
            }, null);
            listener.onShowProgress(1);
        } finally {
            getGrid().getEditor().abandonEdits();
        }
    }

    public boolean hasChildren(int rowIndex) {
        SheetData sheetData = getCurrentData();
        // Passes true to getDescendantCount, the same flag MoveContext.cut uses for the full cut
        // range, so collapsed descendants should count as children too.
        return sheetData.getDescendantCount(rowIndex, true) > 0;
    }

    public boolean startMoveRowByCutting(int rowIndex) {
        // A negative index or a second cut is a programming error and throws, unlike an edit-start
        // or mapping failure, which returns false.
        if (rowIndex < 0) {
            throw new IllegalArgumentException("invalid row index");
        }
        SheetData sheetData = getCurrentData();
        if (sheetData.getMoveContext().hasCutRow()) {
            throw new IllegalStateException("there is already a cut row");
        }
        // On success the edit opened here stays open until finishMoveRow abandons it. The paste
        // commits within this same edit, since commitMoveRowByPasting opens none of its own.
        if (getGrid().getEditor().startEdit(2000L).isFailure()) {
            return false;
        }
        // Map from the model row index used by the UI to the engine row index used by the GridEditor
        int engineRowIndex = getEngineRowIndexFromModelRowIndex(sheetData, rowIndex, false);
        // allowExtraRow is false, so the position past the last row cannot be cut. A mismatch
        // abandons the edit at once because no cut was recorded.
        if (engineRowIndex == -1) {
            getGrid().getEditor().abandonEdits();
            return false;
        }
        // The editor cut happens before MoveContext.cut, and the view is then notified so it can
        // mark the cut block.
        getGrid().getEditor().cutRow(engineRowIndex);
        sheetData.getMoveContext().cut(rowIndex);
        getListener().onCutRowIndexChanged();
        return true;
    }

    public void commitMoveRowByPasting(@NonNull final CytefenActivity activity, int pastedRowIndex, @Nullable final RowPosition scrollPosition,
                                       @NonNull final RowOperationListener listener) {
        SheetData sheetData = getCurrentData();
        SheetData.MoveContext moveContext = sheetData.getMoveContext();
        // Both values are read before the finally block's finishMoveRow clears the move context,
        // because the callbacks run later and still need them.
        final int prevCutRowIndex = moveContext.getFirstCutRowIndex();
        final int cutRowsCount = moveContext.getAllCutRowsCount();
        try {
            // Map from the model row index used by the UI to the engine row index used by the GridEditor
            int engineRowIndex = getEngineRowIndexFromModelRowIndex(sheetData, pastedRowIndex, true);
            // Returning here still runs finishMoveRow in the finally block, so an invalid paste
            // target ends paste mode without saving.
            if (engineRowIndex == -1) {
                return;
            }

            onSaveStarted(null, null);
            getGrid().getEditor().pasteRow(engineRowIndex);
            // The scroll position is passed into the rebuild, so the view can restore the intended
            // place after the paste.
            final CallbackFuture<GridViewModel.ReloadDataResult> result = editAndRebuildViewModel(getGrid().getEditor().commitEdits(), scrollPosition);
            setCurrentRowCall(result, new DefaultCallback<GridViewModel.ReloadDataResult>(activity, result) {
                @Override
                public void clearProgress() {
                    listener.onClearProgress();
                }

                @Override
                public void onSuccess(@Nullable GridViewModel.ReloadDataResult result) {
                    if (result != null) {
                        setLoadResult(result);
                        onSaveEndedWithSuccess(false);
                        listener.onSuccess();
                    } else {
                        onSaveEndedWithSuccess(true);
                        listener.onSuccess();
                        // Unlike the other operations, the fallback refresh after a null result
                        // keeps the scroll position and forces the load.
                        refreshGrid(activity, scrollPosition, true, null);
                    }
                }

                @Override
                public void onUnhandledException(Throwable t) {
                    if (t instanceof CallException) {
                        int errorCode = ((CallException) t).getErrorCode();
                        // Code 1062 ends the save with the true flag, reports failure and reloads,
                        // as in lockRow.
                        if (errorCode == 1062) {
                            onSaveEndedWithFailure(true);
                            listener.onFailure();
                            refreshGrid(activity);
                            return;
                        } else if (errorCode == 1064) {
                            // The paste position was rejected as an invalid sibling
                            if (listener.onInvalidSibling()) {
                                // For code 1064 the listener decides. Its default onInvalidSibling
                                // returns false, which sends the error on to DefaultCallback's
                                // handling.
                                onSaveEndedWithFailure(false);
                                return;
                            }
                        }
                    }
                    super.onUnhandledException(t);
                }

                @Override
                public boolean onObjectNotFound() {
                    onSaveEndedWithFailure(false);
                    // Reports the original first cut row, since the context no longer holds it by
                    // the time this runs.
                    listener.onRowNotFound(prevCutRowIndex);
                    return true;
                }

                @Override
                public void onFailure(@NonNull Throwable t) {
                    onSaveEndedWithFailure(false);
                    listener.onFailure();
                }
            }, null);
            // Progress counts every row in the cut block, including ones hidden under collapsed
            // parents. For example, cut rows 5 to 8 give 4.
            listener.onShowProgress(cutRowsCount);
        } finally {
            finishMoveRow(sheetData);
        }
    }

    public final void finishMoveRow(SheetData sheetData) {
        // Throws without a cut, so callers check hasCutRow first, as cancelPasteMode does.
        if (!sheetData.getMoveContext().hasCutRow()) {
            throw new IllegalStateException("there is no cut row");
        }
        // Closes the edit that startMoveRowByCutting left open. After a paste this runs once the
        // commit has been made.
        getGrid().getEditor().abandonEdits();
        // The drop index is read before stop resets it to -1, so the listener can clear the old
        // indicator.
        int dropIndexBefore = sheetData.getMoveContext().getDropRowIndex();
        sheetData.getMoveContext().stop();
        getListener().onCutRowIndexChanged();
        getListener().onDropRowIndexChanged(dropIndexBefore, -1);
    }

    public void setActiveFilter(@NonNull final CytefenActivity activity, final long filterId) {
        final SheetData data = getCurrentData();
        final SheetGrid grid = getGrid();
        // The filter future yields a BitSet of the rows that remain visible, applied to the data
        // only on success.
        final CallbackFuture<BitSet> setFilterResult = grid.setActiveFilter(filterId);
        m_updateFilteringCall.setCurrent(setFilterResult, new DefaultCallback<BitSet>(activity, setFilterResult) {
            @Override
            public void clearProgress() {
            }

            @Override
            public void onSuccess(@Nullable BitSet result) {
                // The grid or data may have been replaced, or the listener removed, while the
                // filter was computed. Applying the BitSet then would touch stale data, so the
                // result is dropped.
                if (grid != getGrid() || data != getCurrentData() ||
                        getListener() == null) {
                    return;
                }
                // Saves the grid before updating the in-memory rows and notifying the listener of
                // the change.
                grid.save();
                data.updateActiveFilter(grid.getActiveFilterId(), result);
                getListener().onFilteringChanged();
            }
        });
    }

    public void toggleCriticalPath(@NonNull final CytefenActivity activity) {
        final SheetData data = getCurrentData();
        // isCriticalPathEnabled is null when the sheet has no critical-path support, so false and
        // null are different states.
        if (data.isCriticalPathEnabled() == null) {
            // Can't toggle something that is not enabled on this sheet
            return;
        }
        final SheetGrid grid = getGrid();
        final CallbackFuture<Boolean> toggleResult = grid.toggleCriticalPath();
        m_updateCriticalPathCall.setCurrent(toggleResult, new DefaultCallback<Boolean>(activity, toggleResult) {
            @Override
            public void clearProgress() {
            }

            @Override
            public void onSuccess(Boolean enabled) {
                // The same staleness guard as setActiveFilter: the result applies only if the grid
                // and data it was computed for are still current.
                if (grid != getGrid() || data != getCurrentData() ||
                        getListener() == null) {
                    return;
                }
                grid.save();
                // Updates the local flag and selection first; the Gantt listener is optional and
                // may be absent.
                data.updateCriticalPathEnabled(enabled);
                @Nullable GanttListener ganttListener = getGanttListener();
                if (ganttListener != null) {
                    ganttListener.onCriticalPathToggled(enabled);
                }
                // Only editable sheets push the new state to the server; read-only sheets keep the
                // change local after saving the grid.
                if (data.isEditable()) {
                    updateCriticalPathOnServer(activity, grid, enabled);
                }
            }
        });
    }

    public final void updateCriticalPathOnServer(@NonNull final CytefenActivity activity, SheetGrid grid, boolean enabled) {
        // The server result is unused. Both callback methods are empty, and only DefaultCallback's
        // own handling applies to a failure.
        final CallbackFuture<Object> updateResult = (CallbackFuture<Object>) grid.updateCriticalPathEnabled(enabled);
        m_updateCriticalPathCall.setCurrent(updateResult, new DefaultCallback<Object>(activity, updateResult) {
            @Override
            public void clearProgress() {
            }

            @Override
            public void onSuccess(Object result) {
            }
        });
    }

    @NonNull
    @Override
    public Callable<Void> makeApplyGridSettingsCall(@NonNull final UpdateCardSettingsParams settingParams, @NonNull final RefreshGridListener listener) {
        // The Callable does not run here; the caller runs it. Posting onSuccess to the main looper
        // lets the listener touch views whatever thread ran it.
        return () -> {
            SheetGrid grid = getGrid();
            // The pivot column is always overwritten, while each later setting changes only when
            // its parameter is non-null.
            grid.setLastCardPivotColumnId(settingParams.getViewByColumnId());
            if (settingParams.getDisplayColumnIds() != null) {
                ArrayList<Long> displayFields = new ArrayList<>(settingParams.getDisplayColumnIds());
                grid.setFieldsToDisplay(displayFields);
            }
            if (settingParams.getViewMode() != null) {
                boolean isCompact = settingParams.getViewMode() == UpdateCardSettingsParams.ViewMode.COMPACT;
                grid.setLastCardIsInCompactMode(isCompact);
            }
            if (settingParams.getLevel() != null) {
                grid.setLastCardLevel(settingParams.getLevel());
            }
            // A calculated value needs both a column and a function; if either is null, the
            // previous pair is kept.
            if (settingParams.getCalculatedValueColumn() != null && settingParams.getCalculatedValueFunction() != null) {
                grid.setLastCalculatedValue(settingParams.getCalculatedValueColumn(), settingParams.getCalculatedValueFunction());
            }
            if (settingParams.getSubtaskColumnId() != null) {
                grid.setSubtaskCheckboxColumnId(settingParams.getSubtaskColumnId());
            }
            // Persisting remotely requires both the request flag and an editable grid; a
            // local-only change still updates the editor and data below.
            if (settingParams.shouldPersistRemotely() && grid.isEditable()) {
                grid.updateSheetSettings(settingParams, grid.isStructureEditable());
            }
            // Reads the configuration back from the grid, so values this request left unset keep
            // their earlier settings, together with the 1000L argument.
            grid.getEditor().setCardsConfig(grid.getLastCardPivotColumnId(), grid.getLastCardLevel(), grid.getLastCalculatedValueColumnId(),
                    grid.getLastCalculatedValueFunction(), 1000L);
            // Applies the settings to the current data before the success callback is posted.
            getCurrentData().applyGridSettings(grid);
            new Handler(Looper.getMainLooper()).post(listener::onSuccess);
            return null;
        };
    }

    @NonNull
    @Override
    public Callable<Void> makeApplyGridSettingsCall(@NonNull final LaneSpec laneSpec, @NonNull final RefreshGridListener listener) {
        return () -> {
            SheetGrid grid = getGrid();
            // The lane spec is applied locally first and persisted only when the grid is editable;
            // the data update and main-thread callback follow as in the card-settings call.
            grid.applyLaneSpec(laneSpec);
            if (grid.isEditable()) {
                grid.updateSheetSettings(laneSpec);
            }
            getCurrentData().applyGridSettings(grid);
            new Handler(Looper.getMainLooper()).post(listener::onSuccess);
            return null;
        };
    }

    /**
     * Adds a checkbox column.
     *
     * @param title    Column name
     * @param callback Receives the columns editor used for the change
     */
    public CallbackFuture<?> addCheckboxColumn(final String title, final CloseColumnsEditorCallback callback) {
        // The callback receives the editor before the commit starts, so the caller can close it
        // once the returned future completes.
        OldColumnsEditor editor = getGrid().editColumns(true);
        callback.setEditor(editor);
        ColumnType.Boolean columnType = ColumnType.Boolean.instance(ColumnType.Boolean.Type.Checkbox);
        OldColumnsEditor.ColumnRecord newCheckBoxColumn = new OldColumnsEditor.ColumnRecord(title, columnType);
        // Adds one checkbox-style Boolean column with the given title; commitAsync returns the
        // pending result.
        editor.add(newCheckBoxColumn);
        return editor.commitAsync();
    }

    @Override
    public void reportLoadTrace(boolean succeeded) {
        GridViewModelData gridData = getCurrentData();
        // With no data loaded, the method returns before super.reportLoadTrace, so nothing is
        // reported at all.
        if (gridData == null) {
            return;
        }
        if (succeeded) {
            // The sheet category is derived from the grid row count and added to the load-complete
            // and UI-available labels, together with the current view mode.
            SheetCategory sheetCategory = FirebaseMetricsUtil.getSheetCategory(gridData.getGridRowCount());
            FirebaseReporter.INSTANCE.addAttribute(UILabel.SHEET_LOAD_UI_COMPLETE, getCurrentGridViewModeMetricAttribute());
            FirebaseReporter.INSTANCE.addAttribute(UILabel.SHEET_LOAD_UI_COMPLETE, sheetCategory);
            FirebaseReporter.INSTANCE.addAttribute(getGridUiAvailableMetricsLabel(), sheetCategory);
        }
        super.reportLoadTrace(succeeded);
    }

    @Override
    public void reportSaveTrace(boolean succeeded) {
        GridViewModelData gridData = getCurrentData();
        if (gridData == null) {
            return;
        }
        // Unlike the load trace, the category attribute is added whether or not the save
        // succeeded.
        SheetCategory sheetCategory = FirebaseMetricsUtil.getSheetCategory(gridData.getGridRowCount());
        FirebaseReporter.INSTANCE.addAttribute(getGridSaveMetricsLabel(), sheetCategory);
        super.reportSaveTrace(succeeded);
    }

    @NonNull
    @Override
    public Label getGridUiAvailableMetricsLabel() {
        return UILabel.SHEET_LOAD_UI_AVAILABLE;
    }

    @NonNull
    @Override
    public Label getGridSaveMetricsLabel() {
        return UILabel.SHEET_SAVE_UI_AVAILABLE;
    }

    @Override
    public void setCurrentRowCall(final CallbackFuture<?> call, Callback callback, Map<String, Object> callInfo) {
        // Cancels any pending refresh first, then stores the call info before the call, so
        // preserveCurrentRowOperation sees matching info and future.
        m_refreshGridCall.cancelCall();
        m_modifyRowCallInfo = callInfo;
        m_modifyRowCall.setCurrent(call, callback);
    }

    @Override
    public void preserveCurrentRowOperation(Context applicationContext) {
        // detach returns the current future. It is kept in the background only when call info was
        // also stored. The calls in this class pass null info, so their work is not kept.
        CallbackFuture<?> cBase = m_modifyRowCall.detach();
        if (null != cBase && null != m_modifyRowCallInfo) {
            BackgroundOperation.Future bof = new BackgroundOperation.Future(m_modifyRowCallInfo, cBase);
            AppController.getInstance().getBackgroundProcessor().keepInBackground(applicationContext, getBackgroundKey(), bof);
        }
        // Detaches and cancels after the hand-off, so the modification call no longer tracks the
        // operation.
        m_modifyRowCall.detachAndCancel();
    }

    /**
     * Extends the loaded grid data with filter, critical-path, summary, form and move state, all
     * filled by load from the SheetGrid.
     */
    public static final class SheetData extends GridViewModelData {
        /**
         * A first cut row index of -1 means no cut. The last and last-visible indices are
         * meaningful only while a cut exists, which the getters enforce by throwing.
         */
        public final class MoveContext {
            public int m_firstCutRowIndex; /* note: 0-based */
            public int m_lastCutRowIndex; /* note: 0-based */
            public int m_lastVisibleCutRowIndex; /* note: 0-based */
            public int m_dropRowIndex; /* note: 0-based */

            /**
             * Only the first cut and drop indices need -1. The other two are written by cut before
             * any guarded read.
             */
            public MoveContext() {
                m_firstCutRowIndex = -1;
                m_dropRowIndex = -1;
            }

            public boolean hasCutRow() {
                return m_firstCutRowIndex != -1;
            }

            public int getFirstCutRowIndex() {
                if (m_firstCutRowIndex == -1) {
                    throw new IllegalStateException("there is no cut row");
                }
                return m_firstCutRowIndex;
            }

            public int getLastVisibleCutRowIndex() {
                if (m_firstCutRowIndex == -1) {
                    throw new IllegalStateException("there is no cut row");
                }
                return m_lastVisibleCutRowIndex;
            }

            /**
             * Example: with rows 5 to 8 cut, rows 5 through 8 return false and rows 4 and 9 return
             * true, since pasting inside the block would paste the rows into themselves.
             */
            public boolean canPasteAboveRow(int rowIndex) {
                if (m_firstCutRowIndex == -1) {
                    throw new IllegalStateException("there is no cut row");
                }
                return rowIndex < m_firstCutRowIndex || rowIndex > m_lastCutRowIndex;
            }

            public boolean isPasteAboveBlocked(int rowIndex) {
                // Returns false with no cut instead of throwing, so drawing code can call it at
                // any time.
                return hasCutRow() && !canPasteAboveRow(rowIndex);
            }

            public int getDropRowIndex() {
                return m_dropRowIndex;
            }

            public void setDropRowIndex(int dropRowIndex) {
                m_dropRowIndex = dropRowIndex;
            }

            public int getAllCutRowsCount() {
                // Uses the last cut row, hidden descendants included; the result has meaning only
                // while a cut exists.
                return m_lastCutRowIndex - m_firstCutRowIndex + 1;
            }

            public void cut(int rowIndex) {
                m_firstCutRowIndex = rowIndex;
                // The true and false flags give two ends for the block: the full range used for
                // paste checks and counting, and the visible range used for drawing and drop
                // clamping.
                m_lastCutRowIndex = getLastDescendantOfRow(rowIndex, true);
                m_lastVisibleCutRowIndex = getLastDescendantOfRow(rowIndex, false);
            }

            public void stop() {
                // Only the first index and drop index are reset; the stale last indices are never
                // read, because every guarded getter checks the first index.
                m_firstCutRowIndex = -1;
                setDropRowIndex(-1);
            }
        }

        /**
         * One context per SheetData, so a cut lives only as long as the data it was recorded
         * against.
         */
        public final MoveContext m_moveContext = new MoveContext();
        public boolean m_displaySummaryTasks;
        /**
         * Three states: null means the sheet has no critical path, and true or false is the
         * current toggle.
         */
        public Boolean m_criticalPathEnabled;
        public long m_modifiedAt;
        @Nullable
        public SheetSummaryViewModel m_sheetSummaryViewModel;
        @Nullable
        public TLongObjectMap<SheetFilter> m_availableFilters;
        /**
         * 0 means no active filter, as isFilteringEnabled and onLoadedRows test.
         */
        public long m_activeFilterId;
        @NonNull
        public List<Form> m_forms;

        public SheetData(@NonNull GridDisplayCache displayCache, DrawScale drawScale,
                         @NonNull CellStyleManager cellStyleManager, @NonNull BitmapCache bitmapCache, @Nullable ConversationsRepository conversationsRepository) {
            super(displayCache.getDisplaySettings(), displayCache, drawScale, cellStyleManager, bitmapCache);
            this.conversationsRepository = conversationsRepository;
        }

        @Override
        public <V extends Visitor> V accept(V visitor) {
            visitor.visit(this);
            return visitor;
        }

        @Override
        public Boolean isCriticalPathEnabled() {
            return m_criticalPathEnabled;
        }

        @Override
        public boolean isDisplaySummaryTasks() {
            return m_displaySummaryTasks;
        }

        public List<Form> getForms() {
            return m_forms;
        }

        public List<ColumnViewModel> getSummaryHeaders() {
            // Returns null rather than an empty list when the sheet has no summary.
            return m_sheetSummaryViewModel == null ? null : m_sheetSummaryViewModel.getSummaryHeaders();
        }

        public List<RowViewModel> getSummaryFields() {
            return m_sheetSummaryViewModel == null ? null : m_sheetSummaryViewModel.getSummaryFields();
        }

        public boolean hasSheetSummary() {
            // A summary counts only when it has at least one header.
            return m_sheetSummaryViewModel != null && m_sheetSummaryViewModel.getSummaryHeaders() != null && !m_sheetSummaryViewModel.getSummaryHeaders().isEmpty();
        }

        public boolean isFilteringEnabled() {
            return m_activeFilterId != 0;
        }

        public boolean containsFilters() {
            return m_availableFilters != null && !m_availableFilters.isEmpty();
        }

        public TLongObjectMap<SheetFilter> getAvailableFilters() {
            return m_availableFilters;
        }

        public long getActiveFilterId() {
            return m_activeFilterId;
        }

        public MoveContext getMoveContext() {
            return m_moveContext;
        }

        @Override
        public int getCutFlags(RowViewModel rowViewModel) {
            // Only grid rows can be cut; other row view models never get flags.
            if (!(rowViewModel instanceof GridRow)) {
                return 0;
            }
            // Check whether the whole block of rows is cut
            if (!m_moveContext.hasCutRow()) {
                return 0;
            }
            // Worked flags: with rows 5 to 8 visible as cut, row 5 gets 3, rows 6 and 7 get 1 and
            // row 8 gets 5. A single cut row gets 7.
            int firstCutRowIndex = m_moveContext.getFirstCutRowIndex();
            int lastVisibleCutRowIndex = m_moveContext.getLastVisibleCutRowIndex();
            int rowIndex = ((GridRow) rowViewModel).getViewModelIndex();
            if (rowIndex < firstCutRowIndex || rowIndex > lastVisibleCutRowIndex) {
                return 0;
            }
            // 1: cut row, 2: first cut row, 4: last visible cut row
            int flags = rowIndex == firstCutRowIndex ? 3 : 1;
            if (rowIndex == lastVisibleCutRowIndex) {
                flags |= 4;
            }
            return flags;
        }

        @Override
        public ColumnViewModel getSourceColumn(int rowIndex, int columnIndex) {
            // The row index is ignored; every row uses the column at that index.
            return getColumn(columnIndex);
        }

        public int getColumnOperationFlags(int columnIndex) {
            ColumnViewModel column = getColumn(columnIndex);
            // The row-index column and sheets without structure edit rights return 0, so the
            // caller offers no column operations.
            if (column.isRowIndex()) {
                return 0; // Cannot operate on the row index column
            }
            if (!isStructureEditable()) {
                return 0; // Cannot operate on a non-structure editable Sheet
            }
            // Bit 8 is set only for a visible column while more than one column is visible. For
            // two visible columns a visible column yields 15, while a hidden one yields 7 with
            // 0x10, which is 23.
            int flags = !column.isHidden() && getVisibleColumnsCount() > 1 ? 8 : 0;
            flags |= 7;
            if (column.isHidden()) {
                flags |= 0x10;
            }
            return flags;
        }

        public void load(final SheetGrid grid, final Resources resources, DataChange dataChange,
                         GridViewModelData oldData, final Long restoreRowId, final GridEventSheetChanges changes) {
            // Filters and forms are copied into new collections, so later changes to the grid's
            // collections do not reach this data.
            m_availableFilters = new TLongObjectHashMap<>(grid.getFilters());
            m_activeFilterId = grid.getActiveFilterId();
            m_criticalPathEnabled = grid.isCriticalPathEnabled();
            m_displaySummaryTasks = grid.isDisplaySummaryTasks();
            m_forms = new ArrayList<>(grid.getForms());
            final Collator collator = grid.getSession().getCollator();
            // Sorting with the session's collator orders names by locale rules rather than raw
            // character codes.
            Collections.sort(m_forms, (o1, o2) -> collator.compare(o1.getName(), o2.getName()));

            m_modifiedAt = grid.getModifiedAt();

            // A summary view model is built only when the grid has a sheet summary; otherwise the
            // field keeps its earlier value.
            SheetEngineWrapper summary = grid.getSheetSummary();
            if (summary != null) {
                m_sheetSummaryViewModel = new SheetSummaryViewModel();
                m_sheetSummaryViewModel.load(summary, grid, m_sharedCellStyleManager, resources);
            }
            // The sheet-level fields are set before super.load, so row loading sees the new filter
            // id that onLoadedRows reads.
            super.load(grid, resources, dataChange, oldData, restoreRowId, changes);
        }

        @Override
        public void loadColumnViewModelMapIfNecessary(@NonNull Grid grid, @Nullable DataChange dataChange) {
        }
    
        @Override
        public void onLoadedRows(GridViewModel.DataChange dataChange, Long restoreRowId) {
            // Without an active filter no row is hidden by filtering, so nothing needs restoring.
            if (m_activeFilterId == 0) {
                return;
            }
            if (restoreRowId != null) {
                GridRow restoredRow = getRowsById().get(restoreRowId);
                if (null != restoredRow) {
                    // The row being restored is forced visible even if the active filter would
                    // hide it, so the user can still see the row they were on.
                    restoredRow.setHiddenByFilter(false);
                }
            }
        }

        @Override
        public void setAllTasksSelectionToDefault(TrueTask selectedTask) {
            // Highlighting by critical path applies only when it is enabled and no task is
            // selected. A selected task greys every task, and otherwise all tasks are normal.
            boolean countCriticalPath = m_criticalPathEnabled != null && m_criticalPathEnabled && selectedTask == null;
            Selection newSelection = selectedTask != null ? Selection.GREYED : Selection.NORMAL;
            for (int rowIx = 0; rowIx < getGridRowCount(); ++rowIx) {
                Task task = getGridRow(rowIx).getTask();
                // Rows whose task is not a TrueTask keep their selection unchanged.
                if (!(task instanceof TrueTask)) {
                    continue;
                }
                TrueTask trueTask = (TrueTask) task;
                if (countCriticalPath) {
                    trueTask.setSelection(trueTask.isInCriticalPath() ? Selection.HIGHLIGHTED_CRITICAL_PATH : Selection.GREYED);
                } else {
                    trueTask.setSelection(newSelection);
                }
            }
        }

        public void updateActiveFilter(long activeFilterId, BitSet result) {
            m_activeFilterId = activeFilterId;
            for (int rowIx = 0; rowIx < getGridRowCount(); ++rowIx) {
                GridRow row = getGridRow(rowIx);
                // Bit i of the result belongs to grid row i, and a clear bit hides the row.
                // BitSet.get returns false past the set's length, so rows beyond it are hidden.
                boolean hidden = !result.get(rowIx);
                row.setHiddenByFilter(hidden);
            }
        }

        public void updateCriticalPathEnabled(boolean enabled) {
            m_criticalPathEnabled = enabled;
            // Resets the selection through setSelected with no row, after the flag changes.
            setSelected(null, true);
        }

        public final int getVisibleColumnsCount() {
            int numColumns = getColumnCount();
            int visibleCount = 0;
            for (int colIx = 0; colIx < numColumns; ++colIx) {
                ColumnViewModel column = getColumn(colIx);
                // The row-index column and hidden columns are not counted, so the result is the
                // number of user-visible data columns.
                visibleCount += column.isRowIndex() ? 0 : column.isHidden() ? 0 : 1;
            }
            return visibleCount;
        }
    }

    /**
     * Callbacks for row operations; only clearing progress, not-found and showing progress must be
     * implemented.
     */
    public interface RowOperationListener {
        enum Operation {ADD, INSERT_ABOVE, INSERT_BELOW, EXPAND, DELETE, INDENT, LOCK, MOVE}

        void onClearProgress();

        void onRowNotFound(int index);

        void onShowProgress(int numRows);

        default void onFailure() {
            // default to no-op
        }

        default void onSuccess() {
            // default to no-op
        }

        /**
         * Returning true claims code 1064 in commitMoveRowByPasting, which then ends the save
         * quietly; false leaves it to the default error handling.
         */
        default boolean onInvalidSibling() {
            return false;
        }
    }

    public interface ColumnUpdate {
        /**
         * Receives the grid editor and the engine column index already checked by updateColumn.
         */
        void updateColumn(GridEditor editor, int colIndex);
    }

    public interface ColumnOperationListener {
        void onClearProgress();

        void onColumnNotFound(int columnIndex);

        default void onFailure() {
            // default to no-op
        }

        void onShowProgress();

        default void onSuccess() {
            // default to no-op
        }
    }

    public interface CloseColumnsEditorCallback {
        void setEditor(OldColumnsEditor editor);
    }

    @Nullable
    public Map<String, Object> m_modifyRowCallInfo;

    public final int getEngineRowIndexFromModelRowIndex(GridViewModelData data, int modelRowIndex, boolean allowExtraRow) {
        int engineRowIndex;
        // With allowExtraRow, one past the row count means appending. With 10 grid rows, index 11
        // maps to the engine height, and the check below then expects 10.
        if (allowExtraRow && modelRowIndex == data.getGridRowCount() + 1) {
            // Position just past the last row
            engineRowIndex = getGrid().getSheetEngineWrapper().getHeight();
        } else {
            // Any other index is resolved through the row's id, so a row that moved in the engine
            // yields a mismatching index.
            GridRow row = (GridRow) data.getRow(modelRowIndex);
            engineRowIndex = getGrid().getSheetEngineWrapper().findRowById(row.getId());
        }
        // Returns -1 unless the engine index equals modelRowIndex - 1. For example, model row 4
        // found at engine index 7 gives -1.
        return engineRowIndex != modelRowIndex - 1 ? -1 : engineRowIndex;
    }

    public final void updateColumn(@NonNull final CytefenActivity activity, final int columnIndex, @NonNull final ColumnOperationListener listener, final ColumnUpdate update) {
        final SheetData sheetData = getCurrentData();
        // Returns without calling the listener when no data is loaded yet.
        if (sheetData == null) {
            return; // Don't bother handling this if the model isn't fully loaded
        }
        ColumnViewModel column = sheetData.getColumn(columnIndex);
        if (getGrid().getEditor().startEdit(2000L).isFailure()) {
            listener.onFailure();
            return;
        }
        try {
            long columnId = column.getColumnId();
            int engineColumnIndex = getGrid().getSheetEngineWrapper().findColumnById(columnId);
            // Columns use the same offset rule as rows: UI column c must be engine column c - 1,
            // or the update is refused.
            if ((engineColumnIndex == -1) || (engineColumnIndex != (columnIndex - 1))) {
                listener.onFailure();
                return;
            }

            onSaveStarted(null, null);
            // Runs the caller's single change, such as lock, hide or width, inside the open edit
            // before committing.
            update.updateColumn(getGrid().getEditor(), engineColumnIndex);
            final CallbackFuture<GridViewModel.ReloadDataResult> result = editAndRebuildViewModel(getGrid().getEditor().commitEdits(), null);
            setCurrentRowCall(result, new DefaultCallback<GridViewModel.ReloadDataResult>(activity, result) {
                @Override
                public void clearProgress() {
                    listener.onClearProgress();
                }

                @Override
                public void onSuccess(@Nullable GridViewModel.ReloadDataResult result) {
                    if (result != null) {
                        setLoadResult(result);
                        onSaveEndedWithSuccess(false);
                        listener.onSuccess();
                    } else {
                        onSaveEndedWithSuccess(true);
                        listener.onSuccess();
                        // As with rows, a null result still ends the save as a success, with the
                        // true flag, and falls back to a full refreshGrid.
                        refreshGrid(activity);
                    }
                }

                @Override
                public boolean onObjectNotFound() {
                    onSaveEndedWithFailure(false);
                    listener.onColumnNotFound(columnIndex);
                    return true;
                }

                @Override
                public void onFailure(@NonNull Throwable t) {
                    onSaveEndedWithFailure(false);
                    listener.onFailure();
                }
            }, null);
            // Progress is shown after scheduling; the finally block abandons the edit on every
            // exit path, including after the commit.
            listener.onShowProgress();
        } finally {
            getGrid().getEditor().abandonEdits();
        }
    }

}
