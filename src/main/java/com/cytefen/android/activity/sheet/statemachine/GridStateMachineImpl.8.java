package com.cytefen.android.activity.sheet.statemachine;
import com.cytefen.android.activity.row.RowEditorController;
import com.cytefen.android.activity.sheet.OnMessageChangeListener;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.util.ListenerSet;
import com.cytefen.android.util.LocalBitmap;
import com.cytefen.smsheet.ColumnType;

import java.util.Arrays;

public final class GridStateMachineImpl implements GridStateMachine {
    public final GridRequestDispatcher m_gridRequestDispatcher;

    public final GridProvider m_gridProvider;

    public final ListenerSet<GridActionHandler> m_gridActionHandlers = new ListenerSet<>();

    /**
     * Starts with no selection. x is the column index and y is the row index.
     */
    public GridSelection m_selection = GridSelection.forNoSelection();

    public OnGridSelectionChangeListener.SelectionStyle m_selectionStyle;

    /**
     * States never issue requests inline. They hand callbacks to this dispatcher, which decides
     * when they run.
     */
    public interface GridRequestDispatcher {
        /**
         * Dispatch a callback that issues a request on behalf of this
         * {@link GridStateMachine}.
         */
        void dispatchRequest(Runnable callback);
    }

    public final class Refreshing extends RefreshingBase {
        public Refreshing() {
            super(false, RefreshingReason.DEFAULT, true, false);
        }
    }

    /**
     * Same as Refreshing except that the first flag is true. EditRowState uses it when a refresh
     * asks for the selection to be reinitialised.
     */
    public final class RefreshingResetSelection extends RefreshingBase {
        public RefreshingResetSelection() {
            super(true, RefreshingReason.DEFAULT, true, false);
        }
    }

    public final class RefreshingAndScrolling extends RefreshingBase {
        /**
         * The row id is passed through so the refresh can scroll to that row. The fourth flag is
         * true only in this variant.
         */
        public RefreshingAndScrolling(long rowId) {
            super(false, RefreshingReason.DEFAULT, true, true, rowId);
        }
    }

    /**
     * Entered for dropdown-style editing. Contact lists may first need contacts permission before
     * edit mode is requested.
     */
    public final class EnteringEditModeForDropdownPicker extends GridState {
        public final boolean m_showEditBarOnSuccess;
        public final boolean m_alreadyDirty;

        public EnteringEditModeForDropdownPicker(boolean showEditBarOnSuccess, boolean alreadyDirty) {
            super();
            m_showEditBarOnSuccess = showEditBarOnSuccess;
            m_alreadyDirty = alreadyDirty;
        }

        @Override
        public GridStateName getName() {
            return GridStateName.ENTERING_EDIT_MODE_FOR_DROPDOWN_PICKER;
        }

        @Override
        public void enterState() {
            _$$Nest$msetSelectionStyle(GridStateMachineImpl.this,
                    OnGridSelectionChangeListener.SelectionStyle.NORMAL);
            _$$Nest$msetEditBarState(GridStateMachineImpl.this,
                    OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_ENABLED);
            _$$Nest$msetToolbarState(GridStateMachineImpl.this,
                    OnToolbarStateChangeListener.ToolbarState.GRID_TOOLBAR_NONINTERACTIVE);
            _$$Nest$msetPickerState(GridStateMachineImpl.this,
                    OnPickerStateChangeListener.PickerState.HIDE);
            _$$Nest$msetAppbarState(GridStateMachineImpl.this,
                    OnAppbarStateChangeListener.AppbarState.SCROLLABLE_SHOW);
            GridProvider.ColumnInfo columnInfo = m_gridProvider.getColumnInfo(m_selection.x, m_selection.y);
            // contact lists without preferred contacts need the device contacts first
            if (!columnInfo.hasPreferredContacts() && columnInfo.getCellType() == ColumnType.CellType.CONTACT_LIST) {
                m_gridRequestDispatcher.dispatchRequest(
                        () -> _$$Nest$mrequestContactsPermissions(GridStateMachineImpl.this));
            } else {
                m_gridRequestDispatcher.dispatchRequest(
                        () -> _$$Nest$mrequestEnterEditMode(GridStateMachineImpl.this));
            }
        }

        @Override
        public GridState handleContactsPermissionsRequestResponse() {
            m_gridRequestDispatcher.dispatchRequest(
                    () -> _$$Nest$mrequestEnterEditMode(GridStateMachineImpl.this));
            return this;
        }

        @Override
        public GridState handleEnterEditModeResponseOk() {
            GridProvider.ColumnInfo columnInfo = m_gridProvider.getColumnInfo(m_selection.x, m_selection.y);
            // The && binds tighter than ||, so this reads (contact list without preferred options)
            // || m_showEditBarOnSuccess. A contact list like that always opens the edit bar. Any
            // other column opens it only when m_showEditBarOnSuccess is set.
            if (columnInfo.getCellType() == ColumnType.CellType.CONTACT_LIST
                    && !isContactWithPreferredOptions(columnInfo) || m_showEditBarOnSuccess) {
                // m_alreadyDirty carries unsaved changes over into the next state, so each outcome
                // has a dirty and a clean variant.
                return m_alreadyDirty ? new CellEditDirty() : new CellEditWithDropdownPicker();
            }
            return m_alreadyDirty ? new CellSelectionDirtyWithDropdownPicker() : new CellSelectionWithDropdownPicker();
        }

        @Override
        public GridState handleEnterEditModeResponseFailure() {
            return new CellSelection();
        }
    }

    /**
     * Generic edit-mode entry. On success the machine moves to the state supplied by the caller,
     * and on failure it returns to CellSelection.
     */
    public class EnteringEditMode extends GridState {
        public final boolean m_showEditBar;
        public final GridState m_nextStateSuccess;
        public final Runnable m_runOnEnterEditModeResponseOk;
        public final OnToolbarStateChangeListener.ToolbarState m_onEnterToolbarState;
        public String m_creationTrace;

        public EnteringEditMode(boolean showEditBar, GridState nextStateSuccess) {
            this(showEditBar, nextStateSuccess, null, null);
        }

        /**
         * Both nullable arguments are optional. A null toolbar state skips the early toolbar
         * update, and a null callback skips the success hook.
         */
        public EnteringEditMode(boolean showEditBar, GridState nextStateSuccess,
                OnToolbarStateChangeListener.ToolbarState onEnterToolbarState,
                Runnable onEnterEditModeOk) {
            super();
            m_showEditBar = showEditBar;
            m_nextStateSuccess = nextStateSuccess;
            m_runOnEnterEditModeResponseOk = onEnterEditModeOk;
            m_onEnterToolbarState = onEnterToolbarState;
            // where this state was created, kept for diagnostics
            m_creationTrace = Arrays.toString(Thread.currentThread().getStackTrace());
        }

        @Override
        public void enterState() {
            // When given, this toolbar state is sent first. The unconditional toolbar update below
            // then follows it.
            if (m_onEnterToolbarState != null) {
                _$$Nest$msetToolbarState(GridStateMachineImpl.this, m_onEnterToolbarState);
            }
            _$$Nest$msetSelectionStyle(GridStateMachineImpl.this,
                    OnGridSelectionChangeListener.SelectionStyle.NORMAL);
            _$$Nest$msetEditBarState(GridStateMachineImpl.this,
                    m_showEditBar ? OnEditBarStateChangeListener.EditBarState.ENABLED_FAB_ENABLED
                            : OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_ENABLED);
            _$$Nest$msetToolbarState(GridStateMachineImpl.this,
                    m_showEditBar ? OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR
                            : OnToolbarStateChangeListener.ToolbarState.GRID_TOOLBAR_NONINTERACTIVE);
            _$$Nest$msetPickerState(GridStateMachineImpl.this,
                    OnPickerStateChangeListener.PickerState.HIDE);
            _$$Nest$msetAppbarState(GridStateMachineImpl.this,
                    m_showEditBar ? OnAppbarStateChangeListener.AppbarState.NON_SCROLLABLE_HIDE
                            : OnAppbarStateChangeListener.AppbarState.SCROLLABLE_SHOW);
            m_gridRequestDispatcher.dispatchRequest(
                    () -> _$$Nest$mrequestEnterEditMode(GridStateMachineImpl.this));
        }

        @Override
        public GridStateName getName() {
            return GridStateName.ENTERING_EDIT_MODE;
        }

        @Override
        public GridState handleEnterEditModeResponseOk() {
            // The callback runs before the transition, while this state is still current. It runs
            // only on success.
            if (m_runOnEnterEditModeResponseOk != null) {
                m_runOnEnterEditModeResponseOk.run();
            }
            return m_nextStateSuccess;
        }

        @Override
        public GridState handleEnterEditModeResponseFailure() {
            return new CellSelection();
        }

        @Override
        public GridState cancelExternalRequest() {
            // A cancel that arrives while the edit-mode request is in flight is handled as if edit
            // mode had already succeeded. m_nextStateSuccess decides the resulting state.
            return m_nextStateSuccess.cancelExternalRequest();
        }

        @Override
        public GridState handleImageRequestResponseFailure() {
            m_gridRequestDispatcher.dispatchRequest(
                    () -> _$$Nest$mrequestNotifyImageRequestFailed(GridStateMachineImpl.this));
            return this;
        }

        @Override
        public GridState handleImageRequestResponseOk(LocalBitmap image) {
            m_gridRequestDispatcher.dispatchRequest(() -> _lambda$handleImageRequestResponseOk$0(image));
            return this;
        }

        public final void _lambda$handleImageRequestResponseOk$0(LocalBitmap bitmap) {
            _$$Nest$mrequestNotifyImageRequestSuccess(GridStateMachineImpl.this, bitmap);
        }
    }

    /**
     * Shows the row editor, either for a new row or for m_existingRowId. The grid outcome is
     * handled when the editor is dismissed.
     */
    public final class EditRowState extends GridState {
        public final boolean m_createNewRow;
        public final Long m_existingRowId;

        public EditRowState(boolean createNewRow, Long existingRowId) {
            super();
            m_createNewRow = createNewRow;
            m_existingRowId = existingRowId;
        }

        @Override
        public GridStateName getName() {
            return GridStateName.EDITING_ROW;
        }

        @Override
        public void enterState() {
            m_gridRequestDispatcher.dispatchRequest(
                    () -> _$$Nest$mrequestDisplayEditRow(GridStateMachineImpl.this, m_createNewRow, m_existingRowId));
        }

        @Override
        public GridState refreshGrid(boolean reinitSelection, Label label) {
            return reinitSelection ? new RefreshingResetSelection() : new Refreshing();
        }

        @Override
        public GridState onDataChanged() {
            return new CellSelection();
        }

        @Override
        public GridState onEditRowDismissed(RowEditorController.GridStatus.Value gridStatus, Long addedRowId) {
            if (gridStatus == RowEditorController.GridStatus.Value.RefreshNeeded) {
                if (addedRowId != null) {
                    return new RefreshingAndScrolling(addedRowId);
                }
                return new Refreshing();
            }
            if (gridStatus == RowEditorController.GridStatus.Value.ReloadNeeded) {
                // On ReloadNeeded every action handler is asked to reload, and the editor state is
                // kept.
                m_gridActionHandlers.forEachListener(handler -> handler.reloadGrid());
                return this;
            }
            if (addedRowId != null) {
                // A row id missing from the grid gives a null index. In that case the selection is
                // left unchanged.
                Integer rowIndexFromId = m_gridProvider.getRowIndexFromId(addedRowId);
                if (rowIndexFromId != null) {
                    // The new row is selected at column 0.
                    _$$Nest$msetSelection(GridStateMachineImpl.this, 0, rowIndexFromId);
                    _$$Nest$msetEditBarState(GridStateMachineImpl.this,
                            OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_HIDDEN);
                }
            }
            return new CellSelection();
        }
    }

    /**
     * Active while a row is being dragged. The dragged row is the current selection's y.
     */
    public final class DraggingRow extends GridState {
        public DraggingRow() {
            super();
        }

        @Override
        public GridStateName getName() {
            return GridStateName.DRAGGING_ROW;
        }

        @Override
        public void enterState() {
            m_selectionStyle = OnGridSelectionChangeListener.SelectionStyle.CUT_PASTE;
            _$$Nest$msetEditBarState(GridStateMachineImpl.this,
                    OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_HIDDEN);
            _$$Nest$msetToolbarState(GridStateMachineImpl.this,
                    OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR);
        }

        @Override
        public GridState onPause() {
            return stopDraggingRows(GridSelection.forNoSelection());
        }

        @Override
        public GridState stopDraggingRows(GridSelection rowDropTarget) {
            // no drop target: the drag is cancelled and the dragged row stays selected
            if (!rowDropTarget.hasSelection()) {
                _$$Nest$msetSelection_2(GridStateMachineImpl.this, GridSelection.forRow(m_selection.y));
                return new CellSelection();
            }
            // With a real target, the machine stays in this state and waits for the row-operation
            // response. The dropped-at row is selected in the meantime.
            m_gridRequestDispatcher.dispatchRequest(() -> _lambda$stopDraggingRows$0());
            _$$Nest$msetSelection_2(GridStateMachineImpl.this, GridSelection.forRow(rowDropTarget.y));
            return this;
        }

        public final void _lambda$stopDraggingRows$0() {
            _$$Nest$mrequestShowActiveMessage(GridStateMachineImpl.this,
                    OnMessageChangeListener.GridMessage.MOVING_ROW);
        }

        @Override
        public GridState handleRowOperationResponseOk() {
            m_gridRequestDispatcher.dispatchRequest(
                    () -> _$$Nest$mrequestDismissActiveMessageImmediately(GridStateMachineImpl.this));
            return new CellSelection();
        }

        @Override
        public GridState handleRowOperationResponseFailure() {
            m_gridRequestDispatcher.dispatchRequest(
                    () -> _$$Nest$mrequestDismissActiveMessageImmediately(GridStateMachineImpl.this));
            return new CellSelection();
        }
    }

    public final class DelayedExitGrid extends GridState {
        public DelayedExitGrid() {
            super();
        }

        @Override
        public GridStateName getName() {
            return GridStateName.DELAYED_BACK;
        }

        @Override
        public void enterState() {
            // The exit request is issued directly here, not through m_gridRequestDispatcher.
            _$$Nest$mrequestExitGrid(GridStateMachineImpl.this);
        }
    }

    /**
     * Runs a column update behind a progress message and then selects the affected column.
     */
    public final class ColumnUpdating extends GridState {
        public final OnMessageChangeListener.GridMessage m_message;
        public final OnMessageChangeListener.GridMessage m_successMessage;
        public final ColumnUpdateCallback m_action;
        public final int m_columnIndex;

        public ColumnUpdating(OnMessageChangeListener.GridMessage message,
                OnMessageChangeListener.GridMessage successMessage, ColumnUpdateCallback callback,
                int columnIndex) {
            super();
            m_message = message;
            m_successMessage = successMessage;
            m_action = callback;
            m_columnIndex = columnIndex;
        }

        @Override
        public GridStateName getName() {
            return GridStateName.COLUMN_UPDATING;
        }

        @Override
        public void enterState() {
            _$$Nest$msetSelectionStyle(GridStateMachineImpl.this,
                    OnGridSelectionChangeListener.SelectionStyle.BUSY);
            _$$Nest$msetToolbarState(GridStateMachineImpl.this,
                    OnToolbarStateChangeListener.ToolbarState.GRID_TOOLBAR_NONINTERACTIVE);
            // The progress message is shown synchronously, before the update itself is dispatched.
            _$$Nest$mrequestShowActiveMessage(GridStateMachineImpl.this, m_message);
            m_gridRequestDispatcher.dispatchRequest(m_action::performUpdate);
        }

        @Override
        public GridState handleColumnOperationResponseOk() {
            // After success the selection moves to row 0 of the updated column. It is cleared if
            // that column is not a visible grid column, since it could not be scrolled into view.
            _$$Nest$msetSelection(GridStateMachineImpl.this, m_columnIndex, 0);
            if (m_gridProvider.isVisibleGridColumn(m_selection.x)) {
                _$$Nest$mensureSelectionVisible(GridStateMachineImpl.this);
            } else {
                _$$Nest$msetSelection_2(GridStateMachineImpl.this, GridSelection.forNoSelection());
            }
            // A null success message means the progress message is simply dismissed, without
            // showing a follow-up.
            if (m_successMessage != null) {
                _$$Nest$mrequestShowActiveMessageWithTimeout(GridStateMachineImpl.this, m_successMessage);
            } else {
                _$$Nest$mrequestDismissActiveMessage(GridStateMachineImpl.this);
            }
            return new CellSelection();
        }

        @Override
        public GridState handleColumnOperationResponseFailure() {
            // On failure the message is removed immediately rather than through the normal
            // dismissal.
            _$$Nest$mrequestDismissActiveMessageImmediately(GridStateMachineImpl.this);
            return new CellSelection();
        }
    }

    public final class CellSelectionWithEditHyperlink extends GridState {
        public CellSelectionWithEditHyperlink() {
            super();
        }

        @Override
        public GridStateName getName() {
            return GridStateName.CELL_SELECTION_WITH_EDIT_HYPERLINK;
        }

        @Override
        public void enterState() {
            _$$Nest$msetSelectionStyle(GridStateMachineImpl.this,
                    OnGridSelectionChangeListener.SelectionStyle.NORMAL);
            _$$Nest$msetEditBarState(GridStateMachineImpl.this,
                    OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_HIDDEN);
            _$$Nest$msetToolbarState(GridStateMachineImpl.this,
                    OnToolbarStateChangeListener.ToolbarState.GRID_TOOLBAR_NONINTERACTIVE);
            _$$Nest$msetPickerState(GridStateMachineImpl.this,
                    OnPickerStateChangeListener.PickerState.HIDE);
            _$$Nest$msetToolbarState(GridStateMachineImpl.this,
                    OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR);
        }

        @Override
        public GridState save() {
            return _$$Nest$mcellSelectionSaving_4(GridStateMachineImpl.this, true,
                    new CellSelection(), Label.UNKNOWN, null, true);
        }

        @Override
        public GridState cancelEditHyperlink() {
            return new CellSelection();
        }
    }
}
