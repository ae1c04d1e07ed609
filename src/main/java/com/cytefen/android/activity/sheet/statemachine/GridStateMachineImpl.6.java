package com.cytefen.android.activity.sheet.statemachine;

import com.cytefen.android.activity.sheet.OnMessageChangeListener.GridMessage;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnAppbarStateChangeListener.AppbarState;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnEditBarStateChangeListener.EditBarState;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnGridSelectionChangeListener.SelectionStyle;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnPickerStateChangeListener.PickerState;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnToolbarStateChangeListener.ToolbarState;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.model.CellHyperlink;

/**
 * Outer state machine: each nested state reads and updates the shared selection and dispatcher,
 * and its handlers return the next state, or this to stay put.
 */
public final class GridStateMachineImpl implements GridStateMachine {

    public final GridRequestDispatcher m_gridRequestDispatcher;
    public final GridProvider m_gridProvider;

    public GridSelection m_selection = GridSelection.forNoSelection();

    // Pre-selection used to decide which row to select after a row has been moved
    public GridSelection m_preselection = GridSelection.forNoSelection();

    /**
     * State code hands work off as Runnables instead of running grid requests inline.
     */
    public interface GridRequestDispatcher {
        void dispatchRequest(Runnable request);
    }

    public final class RefreshingResetSelection extends RefreshingBase {
        /**
         * Reloads from the server and then resets the selection to the first visible cell, so no
         * ids need saving.
         */
        public RefreshingResetSelection() {
            super(true, RefreshingReason.DEFAULT, true, false);
        }
    }

    public final class RefreshingAndScrolling extends RefreshingBase {
        public RefreshingAndScrolling(long rowId) {
            // Keeps the current selection, reloads, and scrolls to it afterwards; only this
            // variant passes a real row id.
            super(false, RefreshingReason.DEFAULT, true, true, rowId);
        }
    }

    public final class Remeasuring extends RefreshingBase {
        public Remeasuring() {
            // No server load, so entering this state only dispatches a remeasure.
            super(false, RefreshingReason.DEFAULT, false, true);
        }
    }


    public final class RefreshingRowNotFound extends RefreshingBase {
        public RefreshingRowNotFound() {
            super(false, RefreshingReason.ROW_NOT_FOUND, true, false);
        }
    }

    public final class RefreshingInvalidResponse extends RefreshingBase {
        public RefreshingInvalidResponse() {
            super(false, RefreshingReason.RESPONSE_INVALID, true, false);
        }
    }

    public enum RefreshingReason {
        DEFAULT,
        ROW_NOT_FOUND,
        RESPONSE_INVALID;
    }

    public enum RowSelectionSpec {
        ABOVE_SELECTION,
        BELOW_SELECTION,
        SELECTION
    }

    public class RefreshingBase extends GridState {
        public final SavedSelection m_savedSelection;

        public final boolean m_reinitSelection;
        public final RefreshingReason m_refreshingReason;
        public final boolean m_loadFromServer;
        public final boolean m_scrollToSelectionAfterwards;

        public RefreshingBase(boolean reinitSelection, RefreshingReason refreshingReason, boolean loadFromServer, boolean scrollToSelectionAfterwards) {
            // Row id 0 is passed when no specific row is targeted.
            this(reinitSelection, refreshingReason, loadFromServer, scrollToSelectionAfterwards, 0);
        }

        public RefreshingBase(boolean reinitSelection, RefreshingReason refreshingReason, boolean loadFromServer, boolean scrollToSelectionAfterwards, long rowId) {
            m_reinitSelection = reinitSelection;
            m_refreshingReason = refreshingReason;
            m_loadFromServer = loadFromServer;
            m_scrollToSelectionAfterwards = scrollToSelectionAfterwards;
            m_savedSelection = new SavedSelection(rowId, 0);
        }

        @Override
        public GridStateName getName() {
            return GridStateName.REFRESHING;
        }

        @Override
        public void enterState() {
            // Ids are saved only when the selection will be restored; with reinit, onDone replaces
            // the selection anyway.
            if (!m_reinitSelection)
                m_savedSelection.saveSelectionIds();

            _$$Nest$msetSelectionStyle(GridStateMachineImpl.this, SelectionStyle.BUSY);

            // Show appropriate FAB
            _$$Nest$msetEditBarState(GridStateMachineImpl.this, m_selection.isCell()
                    ? EditBarState.HIDDEN_FAB_DISABLED
                    : EditBarState.HIDDEN_FAB_HIDDEN);
            _$$Nest$msetToolbarState(GridStateMachineImpl.this, m_selection.hasSelection()
                    ? ToolbarState.GRID_TOOLBAR_NONINTERACTIVE
                    : ToolbarState.NO_TOOLBAR);
            _$$Nest$msetPickerState(GridStateMachineImpl.this, PickerState.HIDE);
            _$$Nest$msetAppbarState(GridStateMachineImpl.this, AppbarState.SCROLLABLE_SHOW);

            _$$Nest$msetDefaultMessage(GridStateMachineImpl.this, GridMessage.NO_MESSAGE);

            // Edit mode is exited before any refresh or remeasure request is dispatched.
            _$$Nest$mrequestExitEditMode(GridStateMachineImpl.this);

            // loadFromServer false means a remeasure only, whatever the refreshing reason is.
            if (!m_loadFromServer) {
                m_gridRequestDispatcher.dispatchRequest(() -> _$$Nest$mrequestRemeasureGrid(GridStateMachineImpl.this));
            } else {
                //noinspection EnumSwitchStatementWhichMissesCases
                switch (m_refreshingReason) {
                    // Every RefreshingReason value has a case, so a server load always dispatches
                    // exactly one refresh request.
                    case DEFAULT:
                        m_gridRequestDispatcher.dispatchRequest(() -> _$$Nest$mrequestRefreshGrid(GridStateMachineImpl.this));
                        break;

                    case ROW_NOT_FOUND:
                        m_gridRequestDispatcher.dispatchRequest(() -> _$$Nest$mrequestRefreshGridRowNotFound(GridStateMachineImpl.this));
                        break;

                    case RESPONSE_INVALID:
                        m_gridRequestDispatcher.dispatchRequest(() -> _$$Nest$mrequestRefreshInvalidResponse(GridStateMachineImpl.this));
                        break;
                }
            }
        }

        @Override
        public GridState handleRefreshResponseOk() {
            return onDone();
        }

        @Override
        public GridState handleRefreshResponseFailure() {
            // Failure ends the same way as success: the selection is rebuilt and the grid returns
            // to CellSelection.
            return onDone();
        }

        public final GridState onDone() {
            if (m_reinitSelection) {
                // Reinit lands on the first visible column and row.
                _$$Nest$msetSelection_2(GridStateMachineImpl.this, new GridSelection(m_gridProvider.getFirstVisibleColumnIndex(),
                        m_gridProvider.getFirstVisibleRowIndex()));
            } else {
                m_savedSelection.restoreSelectionFromIds(m_scrollToSelectionAfterwards);
            }
            return new CellSelection();
        }
    }

    public final class RowUpdatingFromToolbar extends GridState {
        public final GridStateName m_stateName;
        public final Runnable m_action;
        public final GridMessage m_message;
        public final GridMessage m_terminationMessage;
        public final RowSelectionSpec m_rowSelectionSpec;
        public long m_selectedRowId = 0;
        public long m_selectedColumnId = 0;

        public RowUpdatingFromToolbar(GridStateName stateName, final Runnable action, GridMessage message, final RowSelectionSpec rowSelectionSpec) {
            this(stateName, action, message, null, rowSelectionSpec);
        }

        public RowUpdatingFromToolbar(GridStateName stateName, final Runnable action, GridMessage message, GridMessage terminationMessage, final RowSelectionSpec rowSelectionSpec) {
            m_stateName = stateName;
            m_action = action;
            m_message = message;
            m_terminationMessage = terminationMessage;
            m_rowSelectionSpec = rowSelectionSpec;
        }

        @Override
        public GridStateName getName() {
            return m_stateName;
        }

        @Override
        public void enterState() {
            _$$Nest$msetSelectionStyle(GridStateMachineImpl.this, SelectionStyle.BUSY);
            _$$Nest$msetEditBarState(GridStateMachineImpl.this, EditBarState.HIDDEN_FAB_HIDDEN);
            _$$Nest$msetToolbarState(GridStateMachineImpl.this, ToolbarState.GRID_TOOLBAR_NONINTERACTIVE);
            // Ids are captured before the action is dispatched, because the row operation can
            // shift indices while ids stay stable.
            saveSelectionIds();
            _$$Nest$mrequestShowActiveMessage(GridStateMachineImpl.this, m_message);

            // Initiate the operation on the row
            m_gridRequestDispatcher.dispatchRequest(m_action);
        }

        @Override
        public GridState handleRowOperationResponseOk() {
            if (!restoreSelectionFromIds()) {
                // Selection couldn't be restored, just reset it
                _$$Nest$mresetSelection(GridStateMachineImpl.this);
            }

            // A termination message, when given, stays up with a timeout; otherwise the progress
            // message is dismissed.
            if (m_terminationMessage != null) {
                _$$Nest$mrequestShowActiveMessageWithTimeout(GridStateMachineImpl.this, m_terminationMessage);
            } else {
                _$$Nest$mrequestDismissActiveMessage(GridStateMachineImpl.this);
            }

            return new CellSelection();
        }

        @Override
        public GridState handleRowOperationResponseFailure() {
            // On failure the selection is left unchanged and the message is dropped at once.
            _$$Nest$mrequestDismissActiveMessageImmediately(GridStateMachineImpl.this);
            return new CellSelection();
        }

        /**
         * Scans forward from the row after startingPos up to the last visible row. If startingPos
         * is 4, row 5 is hidden and row 6 is visible, it returns 6. If nothing qualifies it
         * returns the last visible row index, so the result never exceeds it.
         */
        public final int getFirstVisibleRowBelow(int startingPos) {
            int pos = startingPos + 1;
            while (pos <= m_gridProvider.getLastVisibleRowIndex()) {
                if (m_gridProvider.isVisibleGridRow(pos)) {
                    return pos;
                }
                pos++;
            }
            return m_gridProvider.getLastVisibleRowIndex();
        }

        public final boolean restoreSelectionFromIds() {
            // With no selection there is nothing to restore; the caller then resets the selection.
            if (!m_selection.hasSelection()) {
                return false;
            }

            // An id of 0 means nothing was saved for that axis, so that coordinate stays 0.
            int newX = 0;
            int newY = 0;
            if (m_selectedRowId != 0)
                newY = m_gridProvider.getRowIndexFromIdIfVisible(m_selectedRowId);

            // If selectedId not found, then the row got deleted.  Use the current selection
            // to figure out the correct row to select.
            if (newY == -1 && m_gridProvider.getVisibleRowCount() > 0) {
                newY = m_selection.y;
            }


            // Row 0 and a missing row skip the adjustment.
            if (newY != -1 && newY != 0) {
                // Select the row above, kept within the visible rows
                if (m_rowSelectionSpec == RowSelectionSpec.ABOVE_SELECTION && newY > m_gridProvider.getFirstVisibleRowIndex()) {
                    newY = Math.max(m_gridProvider.getFirstVisibleRowIndex(), Math.min(m_gridProvider.getLastVisibleRowIndex(), newY - 1));
                } else if (m_rowSelectionSpec == RowSelectionSpec.BELOW_SELECTION) {
                    // No clamp is needed here, because getFirstVisibleRowBelow never returns past
                    // the last visible row.
                    newY = getFirstVisibleRowBelow(newY);
                } else if (m_rowSelectionSpec == RowSelectionSpec.SELECTION) {
                    // Keeps the row within the visible range. With rows 1..10 visible and newY 12,
                    // the result is 10.
                    newY = Math.max(m_gridProvider.getFirstVisibleRowIndex(), Math.min(m_gridProvider.getLastVisibleRowIndex(), newY));
                }
            }

            // If the indented row is no longer visible, select its parent instead
            if (m_message == GridMessage.INDENTING_ROW && !m_gridProvider.isVisibleGridRow(newY)) {
                // The parent is looked up at newY - 1.
                newY = m_gridProvider.getParentRow(newY - 1);
            }

            if (m_selectedColumnId != 0)
                newX = m_gridProvider.getColumnIndexFromIdIfVisible(m_selectedColumnId);

            // Both coordinates must resolve; a missing row or column leaves the selection as it
            // was and reports failure.
            if (newY != -1 && newX != -1) {
                _$$Nest$msetSelection_2(GridStateMachineImpl.this, new GridSelection(newX, newY));
                return true;
            }

            return false;
        }

        public final void saveSelectionIds() {
            // Store the selection ids
            if (m_selection.isCell() || m_selection.isColumn()) {
                m_selectedColumnId = m_gridProvider.getColumnIdFromIndex(m_selection.x);
            } else {
                m_selectedColumnId = 0;
            }
            if (m_selection.isCell() || m_selection.isRow()) {
                m_selectedRowId = m_gridProvider.getRowIdFromIndex(m_selection.y);
            } else {
                m_selectedRowId = 0;
            }
        }
    }

    public final class RowSelectionCutPrompt extends GridState {
        @Override
        public GridStateName getName() {
            return GridStateName.ROW_SELECTION_CUT_PROMPT;
        }

        @Override
        public void enterState() {
            _$$Nest$msetSelectionStyle(GridStateMachineImpl.this, SelectionStyle.CUT_PASTE);
            _$$Nest$msetToolbarState(GridStateMachineImpl.this, ToolbarState.CUT_PROMPT);
            // The cut targets the row selected when the prompt opens.
            m_gridRequestDispatcher.dispatchRequest(() -> _$$Nest$mrequestCutRow(GridStateMachineImpl.this, m_selection.y));
        }

        @Override
        public GridState tapRowHeader(int rowIndex) {
            // Every tap variant routes here, so the column is ignored and only the target row
            // matters. A blocked row keeps the prompt unchanged.
            if (!m_gridProvider.isPasteAboveBlocked(rowIndex)) {
                // Paste targets are row selections at column 0.
                _$$Nest$msetSelection(GridStateMachineImpl.this, 0, rowIndex);
                return new RowSelectionPasteButton();
            } else {
                return this;
            }
        }

        @Override
        public GridState longPressRowHeader(int rowIndex) {
            return tapRowHeader(rowIndex);
        }

        @Override
        public GridState tapGridCell(int columnIndex, int rowIndex) {
            return tapRowHeader(rowIndex);
        }

        @Override
        public GridState tapLink(int columnIndex, int rowIndex, CellHyperlink hyperlink) {
            return _$$Nest$mdoCancelCutRowAndFollowLink(GridStateMachineImpl.this, hyperlink);
        }

        @Override
        public GridState tapGridCellBoolean(int columnIndex, int rowIndex) {
            return tapRowHeader(rowIndex);
        }

        @Override
        public GridState longPressGridCell(int columnIndex, int rowIndex) {
            return tapRowHeader(rowIndex);
        }

        @Override
        public GridState tapAddNewRow(int rowIndex) {
            // The tapped index is ignored; the target is one past the row count, e.g. 21 for a
            // 20-row sheet.
            return tapRowHeader(m_gridProvider.getRowCount() + 1);
        }

        @Override
        public GridState tapGridCellExpand(int columnIndex, int rowIndex) {
            return tapRowHeader(rowIndex);
        }

        @Override
        public GridState onBackPressed() {
            return _$$Nest$mdoCancelCutAndPaste(GridStateMachineImpl.this);
        }

        @Override
        public GridState refreshGrid(boolean reinitSelection, Label labelSource) {
            return _$$Nest$mdoCancelCutAndPasteThenRefresh(GridStateMachineImpl.this, reinitSelection);
        }

        @Override
        public GridState prepareExternalAction() {
            // The cut is cancelled first, the external action is prepared next, and the state
            // returned by the cancel is used.
            GridState targetState = _$$Nest$mdoCancelCutAndPaste(GridStateMachineImpl.this);
            _$$Nest$mdoPrepareExternalAction(GridStateMachineImpl.this);
            return targetState;
        }
    }

    public final class RowSelectionMovingRow extends GridState {
        @Override
        public GridStateName getName() {
            return GridStateName.ROW_SELECTION_MOVING_ROW;
        }

        @Override
        public void enterState() {
            // The moving message is dispatched before the paste, and the paste uses the current
            // row selection as its target.
            m_gridRequestDispatcher.dispatchRequest(() -> _$$Nest$mrequestShowActiveMessage(GridStateMachineImpl.this, GridMessage.MOVING_ROW));
            m_gridRequestDispatcher.dispatchRequest(() -> _$$Nest$mrequestPasteRow(GridStateMachineImpl.this, m_selection.y));
        }

        @Override
        public GridState handleRowOperationResponseOk() {
            // Dismiss the active message and update the selection.
            m_gridRequestDispatcher.dispatchRequest(() -> _$$Nest$mrequestDismissActiveMessageImmediately(GridStateMachineImpl.this));

            // If we are moving down, then every time we move down, the current selection becomes
            // _above_ the preselection. In that case we need to select one above current again.
            if (m_preselection.y < m_selection.y) {
                // -1 means no visible row exists above the current one.
                int newSelection = m_gridProvider.getFirstVisibleRowAboveCurrent(m_selection.y);
                // If we run out of rows above to select, deselect.
                if (newSelection != -1) {
                    _$$Nest$msetSelectionAndRecordChange(GridStateMachineImpl.this, GridSelection.forRow(newSelection));
                } else {
                    _$$Nest$msetSelectionAndRecordChange(GridStateMachineImpl.this, GridSelection.forNoSelection());
                }
            }

            // Else if we are moving up, the current selection is already in the correct spot (i.e. the other row)

            _$$Nest$mclearPreselection(GridStateMachineImpl.this);

            return new CellSelection();
        }

        @Override
        public GridState handleRowOperationResponseFailure() {
            m_gridRequestDispatcher.dispatchRequest(() -> _$$Nest$mrequestDismissActiveMessageImmediately(GridStateMachineImpl.this));

            // clear the selection
            _$$Nest$mclearPreselection(GridStateMachineImpl.this);
            // On failure both the preselection and the selection are cleared.
            _$$Nest$msetSelection_2(GridStateMachineImpl.this, GridSelection.forNoSelection());
            return new CellSelection();
        }
    }

    public final class RowSelectionPasteButton extends GridState {
        @Override
        public GridStateName getName() {
            return GridStateName.ROW_SELECTION_PASTE_BUTTON;
        }

        @Override
        public void enterState() {
            // Only the toolbar changes here; the selection style set by the cut prompt is left
            // alone.
            _$$Nest$msetToolbarState(GridStateMachineImpl.this, ToolbarState.PASTE_TOOLBAR);
        }

        @Override
        public GridState tapRowHeader(int row) {
            if (!m_gridProvider.isPasteAboveBlocked(row)) {
                _$$Nest$msetSelection(GridStateMachineImpl.this, 0, row);
            }
            // Taps always stay in this state; a blocked row just leaves the previous target
            // selected.
            return this;
        }

        @Override
        public GridState longPressRowHeader(int row) {
            return tapRowHeader(row);
        }

        @Override
        public GridState tapGridCell(int columnIndex, int row) {
            return tapRowHeader(row);
        }

        @Override
        public GridState tapLink(int columnIndex, int rowIndex, CellHyperlink hyperlink) {
            return _$$Nest$mdoCancelCutRowAndFollowLink(GridStateMachineImpl.this, hyperlink);
        }

        @Override
        public GridState tapGridCellBoolean(int columnIndex, int rowIndex) {
            return tapRowHeader(rowIndex);
        }

        @Override
        public GridState longPressGridCell(int columnIndex, int rowIndex) {
            return tapRowHeader(rowIndex);
        }

        @Override
        public GridState tapAddNewRow(int rowIndex) {
            return tapRowHeader(m_gridProvider.getRowCount() + 1);
        }

        @Override
        public GridState tapGridCellExpand(int columnIndex, int rowIndex) {
            return tapRowHeader(rowIndex);
        }

        @Override
        public GridState pasteAboveSelectedRow() {
            // RowSelectionMovingRow pastes above m_selection.y, the last accepted target row.
            return new RowSelectionMovingRow();
        }

        @Override
        public GridState onBackPressed() {
            return _$$Nest$mdoCancelCutAndPaste(GridStateMachineImpl.this);
        }

        @Override
        public GridState refreshGrid(boolean reinitSelection, Label label) {
            return _$$Nest$mdoCancelCutAndPasteThenRefresh(GridStateMachineImpl.this, reinitSelection);
        }

        @Override
        public GridState prepareExternalAction() {
            GridState targetState = _$$Nest$mdoCancelCutAndPaste(GridStateMachineImpl.this);
            _$$Nest$mdoPrepareExternalAction(GridStateMachineImpl.this);
            return targetState;
        }
    }
}
