package com.cytefen.android.activity.sheet.statemachine;

import com.cytefen.android.activity.sheet.OnMessageChangeListener;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.ColumnType;

/**
 * Each state is an inner class whose handlers return the next state. Returning this keeps the
 * current state, and a new instance replaces it.
 */
public final class GridStateMachineImpl implements GridStateMachine {
    public interface GridRequestDispatcher {
        void dispatchRequest(Runnable request);
    }

    /**
     * Starts with no selection. Handlers compare x with a column index and y with a row position
     * to detect a tap on the already selected cell.
     */
    public GridSelection m_selection = GridSelection.forNoSelection();
    public final GridProvider m_gridProvider;
    public final GridRequestDispatcher m_gridRequestDispatcher;

    /**
     * Asks to leave the grid as soon as it is entered. Save paths reach it only through
     * cellSelectionSaving, so the exit request follows the save. Discard paths return it directly.
     */
    public final class DelayedExitGrid extends GridState {
        @Override
        public GridStateName getName() {
            return GridStateName.DELAYED_BACK;
        }

        @Override
        public void enterState() {
            requestExitGrid();
        }
    }

    public class CellSelection extends GridState {
        public long m_selectedColumnId = 0;
        public boolean m_cellSelectionChanged = false;

        @Override
        public GridStateName getName() {
            return GridStateName.CELL_SELECTION;
        }
    }

    /**
     * The selected cell holds an unsaved change. Moving to another cell, a header or a refresh
     * goes through cellSelectionSaving, so the change is saved before the selection moves.
     */
    public final class CellSelectionDirty extends GridState {
        @Override
        public boolean canUpdateSheet() {
            return true;
        }

        @Override
        public GridStateName getName() {
            return GridStateName.CELL_SELECTION_DIRTY;
        }

        @Override
        public void enterState() {
            setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.DIRTY);
            setEditBarState(OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_ENABLED);
            setToolbarState(OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR);
            setPickerState(OnPickerStateChangeListener.PickerState.HIDE);
            setAppbarState(OnAppbarStateChangeListener.AppbarState.SCROLLABLE_SHOW);
        }

        @Override
        public GridState pasteClipboardText() {
            requestPasteClipboardText();
            return this;
        }

        @Override
        public GridState openKeyboard() {
            MetricsEvents.makeUIAction(Action.SAVE_ERROR_CELL_EDITED).report();
            return new CellEditDirty();
        }

        @Override
        public GridState tapAddNewRow(int columnIndex) {
            return cellSelectionSaving(Label.HEADER_TAPPED);
        }

        @Override
        public GridState tapGridCell(int columnIndex, int rowPosition) {
            // A second tap on the selected cell opens an editor instead of saving. The dropdown
            // check comes first, so a column that needs a dropdown gets the picker even if its
            // cell type is a date.
            if (m_selection.x == columnIndex && m_selection.y == rowPosition) {
                MetricsEvents.makeUIAction(Action.SAVE_ERROR_CELL_EDITED).report();
                GridProvider.ColumnInfo columnInfo = m_gridProvider.getColumnInfo(columnIndex, rowPosition);
                ColumnType.CellType cellType = columnInfo.getCellType();

                if (isDropdownRequired(columnInfo)) {
                    return new CellSelectionDirtyWithDropdownPicker();
                } else if (cellType == ColumnType.CellType.DATE || cellType == ColumnType.CellType.PROJECT_DATE) {
                    return new CellSelectionDirtyWithDatePicker();
                } else {
                    return new CellEditDirty();
                }
            } else {
                // The target cell is recorded before the save starts, so the selection can move
                // there after the save finishes.
                setPreselection(columnIndex, rowPosition);
                return cellSelectionSaving(differentCellTappedMetricsEventLabel(rowPosition));
            }
        }

        @Override
        public GridState tapGridCellExpand(int columnIndex, int rowIndex) {
            setPreselection(columnIndex, rowIndex);
            // Save first, then expand the row, then settle in plain CellSelection.
            return new CellSaving(GridStateName.CELL_EDIT_SAVING,
                    false,
                    new ExpandRow(GridStateName.CELL_SELECTION_EXPANDING_ROW, new CellSelection()),
                    differentCellTappedMetricsEventLabel(rowIndex));
        }

        @Override
        public GridState tapGridCellBoolean(int columnIndex, int rowIndex) {
            if (m_selection.x == columnIndex && m_selection.y == rowIndex) {
                // Tapping the selected boolean cell again reverts the pending change. The revert
                // runs through the dispatcher, while the state switches to CellSelection at once.
                m_gridRequestDispatcher.dispatchRequest(() -> requestRevert());
                return new CellSelection();
            } else {
                setPreselection(columnIndex, rowIndex);
                // Editability is checked on the newly tapped cell before saving. Only an editable
                // cell gets its toggle after the save; any other cell just becomes selected.
                GridState booleanCellState = isCellEditable(columnIndex, rowIndex)
                        ? enterEditModeThenToggleBooleanSelect() : new CellSelection();
                showMessageFromSelection();

                return cellSelectionSaving(booleanCellState,
                        differentCellTappedMetricsEventLabel(rowIndex));
            }
        }

        @Override
        public GridState doubleTapGridCell(int columnIndex, int rowIndex) {
            return enterEditModeForDoubleTap(this, columnIndex, rowIndex);
        }

        @Override
        public GridState doubleTapGridCellBoolean(int columnIndex, int rowPosition) {
            // Reverts the pending change and enters edit mode, whichever boolean cell was double
            // tapped.
            m_gridRequestDispatcher.dispatchRequest(() -> requestRevert());
            return new CellEdit();
        }

        @Override
        public GridState valueChanged(String newValue) {
            // Already dirty, so a further change needs no transition.
            return this;
        }

        @Override
        public GridState tapDateButton() {
            return new CellSelectionDirtyWithDatePicker();
        }

        @Override
        public GridState tapColumnHeader(int columnIndex) {
            return cellSelectionSaving(Label.HEADER_TAPPED);
        }

        @Override
        public GridState tapColumnHeaderWithHidden(int columnIndex, int isAnyColumnHidden) {
            return cellSelectionSaving(Label.HEADER_TAPPED);
        }

        @Override
        public GridState tapRowHeader(int rowIndex) {
            return cellSelectionSaving(Label.HEADER_TAPPED);
        }

        @Override
        public GridState longPressGridCell(int columnIndex, int rowIndex) {
            return cellSelectionSaving(differentCellTappedMetricsEventLabel(rowIndex));
        }

        @Override
        public GridState longPressRowHeader(int rowIndex) {
            return tapRowHeader(rowIndex);
        }

        @Override
        public GridState changeReverted() {
            m_gridRequestDispatcher.dispatchRequest(() ->
                    requestShowActiveMessageWithTimeout(OnMessageChangeListener.GridMessage.CHANGES_REVERTED));
            return new CellSelection();
        }

        @Override
        public GridState onBackPressed() {
            // The state stays dirty here. Leaving is carried out by saveThenExitGrid or
            // discardThenExitGrid.
            requestBackWithChanges();
            return this;
        }

        @Override
        public GridState onHomePressed(Runnable homeHandler) {
            requestHomeWithChanges(homeHandler);
            return this;
        }

        @Override
        public GridState saveThenExitGrid() {
            return cellSelectionSaving(new DelayedExitGrid(), Label.BACK);
        }

        @Override
        public GridState saveThenAction(Runnable action) {
            return cellSelectionSaving(Label.UNKNOWN, action);
        }

        @Override
        public GridState discardThenExitGrid() {
            return new DelayedExitGrid();
        }

        @Override
        public GridState discardThenAction(Runnable action) {
            // The action runs before this returns, and the state stays dirty.
            action.run();
            return this;
        }

        @Override
        public GridState refreshGrid(boolean usePreviousSelectionCoordinates, Label metricsEventLabel) {
            // A null label is reported as Label.UNKNOWN.
            requestRefreshGridWithChanges(metricsEventLabel == null ? Label.UNKNOWN : metricsEventLabel);
            return this;
        }

        @Override
        public GridState confirmSaveOrDiscard() {
            requestSaveOrDiscardChanges();
            return this;
        }

        @Override
        public GridState save() {
            return cellSelectionSaving(Label.UNKNOWN);
        }

        @Override
        public GridState revert() {
            requestRevert();
            return new CellSelection();
        }

        @Override
        public GridState saveThenRefresh(Label metricsEventLabel) {
            return doSaveThenRefreshGridInSelectionMode(metricsEventLabel);
        }

        @Override
        public GridState discardThenRefresh() {
            return doRefreshGridDiscardChanges();
        }

        @Override
        public GridState saveThenShowFilterDialog() {
            return doSaveThenShowFilterDialog();
        }

        @Override
        public GridState discardThenShowFilterDialog() {
            // Edit mode ends right away. The filter dialog is shown later through the dispatcher.
            requestExitEditMode();
            m_gridRequestDispatcher.dispatchRequest(() -> requestShowFilterDialog(false));
            return new CellSelection();
        }
    }

    /**
     * The cell is dirty and the date picker is open. The UI states are set before the picker
     * request is dispatched.
     */
    public final class CellSelectionDirtyWithDatePicker extends GridState {
        @Override
        public boolean canUpdateSheet() {
            return true;
        }

        @Override
        public GridStateName getName() {
            return GridStateName.CELL_SELECTION_DIRTY_WITH_DATE_PICKER;
        }

        @Override
        public void enterState() {
            setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.DIRTY);
            setEditBarState(OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_ENABLED);
            setToolbarState(OnToolbarStateChangeListener.ToolbarState.GRID_TOOLBAR_NONINTERACTIVE);
            setPickerState(OnPickerStateChangeListener.PickerState.HIDE);
            setAppbarState(OnAppbarStateChangeListener.AppbarState.SCROLLABLE_SHOW);

            m_gridRequestDispatcher.dispatchRequest(() -> requestPresentDatePicker());
        }

        @Override
        public GridState valueChanged(String newValue) {
            // Picking a date or cancelling both return to the dirty selection state, which closes
            // the picker.
            return new CellSelectionDirty();
        }

        @Override
        public GridState datePickerCancelled() {
            return new CellSelectionDirty();
        }
    }

    /**
     * The cell is dirty and the dropdown picker is shown unfiltered.
     */
    public final class CellSelectionDirtyWithDropdownPicker extends GridState {
        @Override
        public boolean canUpdateSheet() {
            return true;
        }

        @Override
        public GridStateName getName() {
            return GridStateName.CELL_SELECTION_DIRTY_WITH_DROPDOWN_PICKER;
        }

        @Override
        public void enterState() {
            setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.DIRTY);
            setEditBarState(OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_ENABLED);
            setToolbarState(OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR);
            setPickerState(OnPickerStateChangeListener.PickerState.SHOW_UNFILTERED);
            setAppbarState(OnAppbarStateChangeListener.AppbarState.SCROLLABLE_SHOW);
        }

        @Override
        public GridState confirmSaveOrDiscard() {
            requestSaveOrDiscardChanges();
            return this;
        }

        @Override
        public GridState changeReverted() {
            m_gridRequestDispatcher.dispatchRequest(() ->
                    requestShowActiveMessageWithTimeout(OnMessageChangeListener.GridMessage.CHANGES_REVERTED));
            // After a revert the picker stays open, but in the non-dirty picker state.
            return new CellSelectionWithDropdownPicker();
        }

        @Override
        public GridState openKeyboard() {
            return new CellEditDirty();
        }

        @Override
        public GridState valueChanged(String text) {
            // Whether the picker closes depends on the column. Multi-select columns keep it open
            // for more picks. Symbol and free-list columns close on any value. Single-select
            // contact columns close only on non-empty text. Everything else stays open.
            GridProvider.ColumnInfo columnInfo = m_gridProvider.getColumnInfo(m_selection.x, m_selection.y);

            if (columnInfo.isMultiSelect()) {
                return this;
            }

            if (isSymbolOrFreelist(columnInfo)) {
                return new CellSelectionDirty();
            }

            // A single-select contact column leaves the picker once a value is chosen
            if (isContactWithPreferredOptions(columnInfo) && !isMultiSelect(columnInfo)) {
                if (!StringUtil.isEmpty(text)) {
                    return new CellSelectionDirty();
                }
            }

            return this;
        }

        @Override
        public GridState dismissDropdownPicker() {
            return new CellSelectionDirty();
        }

        @Override
        public GridState touchOutsideContent() {
            return dismissDropdownPicker();
        }

        @Override
        public GridState tapGridCell(int columnIndex, int rowPosition) {
            // Tapping the selected cell only closes the picker. The change stays unsaved and the
            // selection stays put.
            if (m_selection.x == columnIndex && m_selection.y == rowPosition) {
                return new CellSelectionDirty();
            } else {
                setPreselection(columnIndex, rowPosition);
                return cellSelectionSaving(differentCellTappedMetricsEventLabel(rowPosition));
            }
        }

        @Override
        public GridState tapGridCellExpand(int columnIndex, int rowIndex) {
            // Unlike CellSelectionDirty, this sets no preselection and expands no row after the
            // save.
            return cellSelectionSaving(differentCellTappedMetricsEventLabel(rowIndex));
        }

        @Override
        public GridState tapGridCellBoolean(int columnIndex, int rowIndex) {
            if (m_selection.x == columnIndex && m_selection.y == rowIndex) {
                // Closes the picker without saving or reverting.
                return new CellSelectionDirty();
            } else {
                setPreselection(columnIndex, rowIndex);
                showMessageFromSelection();
                return cellSelectionSaving(differentCellTappedMetricsEventLabel(rowIndex));
            }
        }

        @Override
        public GridState tapAddNewRow(int columnIndex) {
            return cellSelectionSaving(Label.HEADER_TAPPED);
        }

        @Override
        public GridState longPressGridCell(int columnIndex, int rowIndex) {
            return cellSelectionSaving(differentCellTappedMetricsEventLabel(rowIndex));
        }

        @Override
        public GridState saveThenShowFilterDialog() {
            return doSaveThenShowFilterDialog();
        }

        @Override
        public GridState discardThenShowFilterDialog() {
            requestExitEditMode();
            m_gridRequestDispatcher.dispatchRequest(() -> requestShowFilterDialog(false));
            return new CellSelection();
        }

        @Override
        public GridState onBackPressed() {
            // Back closes the picker instead of asking whether to save.
            return dismissDropdownPicker();
        }

        @Override
        public GridState onHomePressed(Runnable action) {
            // The home press keeps the picker state until the save-or-discard outcome arrives.
            requestHomeWithChanges(action);
            return this;
        }

        @Override
        public GridState saveThenExitGrid() {
            return cellSelectionSaving(new DelayedExitGrid(), Label.BACK);
        }

        @Override
        public GridState saveThenAction(Runnable action) {
            return cellSelectionSaving(Label.UNKNOWN, action);
        }

        @Override
        public GridState discardThenExitGrid() {
            return new DelayedExitGrid();
        }

        @Override
        public GridState discardThenAction(Runnable action) {
            action.run();
            return this;
        }

        @Override
        public GridState refreshGrid(boolean usePreviousSelectionCoordinates, Label metricsEventLabel) {
            requestRefreshGridWithChanges(metricsEventLabel == null ? Label.UNKNOWN : metricsEventLabel);
            return this;
        }

        @Override
        public GridState saveThenRefresh(Label metricsEventLabel) {
            return doSaveThenRefreshGridInSelectionMode(metricsEventLabel);
        }

        @Override
        public GridState discardThenRefresh() {
            return doRefreshGridDiscardChanges();
        }

        @Override
        public GridState tapColumnHeader(int columnIndex) {
            return cellSelectionSaving(Label.HEADER_TAPPED);
        }

        @Override
        public GridState tapRowHeader(int rowIndex) {
            return cellSelectionSaving(Label.HEADER_TAPPED);
        }

        @Override
        public GridState doubleTapGridCell(int columnIndex, int rowIndex) {
            return enterEditModeForDoubleTap(this, columnIndex, rowIndex);
        }

        @Override
        public GridState longPressRowHeader(int rowIndex) {
            // A long press on a row header saves with the header label, just like a tap.
            return cellSelectionSaving(Label.HEADER_TAPPED);
        }
    }
}
