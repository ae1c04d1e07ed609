package com.cytefen.android.activity.sheet.statemachine;
import com.cytefen.android.activity.sheet.OnMessageChangeListener;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;

/**
 * Each GridState handles one grid event and returns the state to enter next. Returning this keeps
 * the current state.
 */
public final class GridStateMachineImpl implements GridStateMachine {

    /**
     * Interface for any caller that can dispatch a grid request.
     */
    public interface GridRequestDispatcher {

        /**
         * Dispatch the given runnable.
         * @param task Runnable to dispatch.
         */
        void dispatchRequest(Runnable task);
    }

    public final GridProvider m_gridProvider;
    public final GridRequestDispatcher m_gridRequestDispatcher;

    // the last known column/row which has the current focus
    public GridSelection m_selection = GridSelection.forNoSelection();
    // message of the last save error; cleared once the error is handled
    public String m_saveErrorMessage;

    /**
     * State for editing a cell while the dropdown picker is open. A header tap or closing the
     * keyboard ends edit mode.
     */
    public final class CellEditWithDropdownPicker extends GridState {

        @Override public GridStateName getName() {
            return GridStateName.CELL_EDIT_WITH_DROPDOWN_PICKER;
        }

        @Override public void enterState() {
            // restore normal cell selection style
            setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.NORMAL);

            setEditBarState(OnEditBarStateChangeListener.EditBarState.ENABLED_FAB_ENABLED);
            setToolbarState(OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR);

            // dropdown picker
            setPickerState(isContactWithoutPreferred(m_selection)
                    ? OnPickerStateChangeListener.PickerState.SHOW_FILTERED
                    : OnPickerStateChangeListener.PickerState.SHOW_UNFILTERED);

            setAppbarState(OnAppbarStateChangeListener.AppbarState.NON_SCROLLABLE_HIDE);
        }

        @Override public GridState takePhoto() {
            return doPickImage(true, false, true);
        }

        @Override public GridState selectImage() {
            return doPickImage(false, false, true);
        }

        @Override public GridState touchOutsideContent() {
            return dismissDropdownPicker();
        }

        /**
         * Exit edit mode is handed to the dispatcher, and the new state is returned without
         * waiting for it.
         */
        @Override public GridState closeKeyboard() {

            // leave edit mode
            m_gridRequestDispatcher.dispatchRequest(() -> requestExitEditMode());

            return new CellSelection();
        }

        @Override public GridState refreshGrid(boolean clearSelection, Label label) {
            return doRefreshGridDiscardChanges();
        }

        @Override public GridState valueChanged(String textValue) {
            return new CellEditDirty();
        }

        /**
         * Tapping the selected cell only closes the picker. Another cell is just preselected: the
         * current edit is saved first, and edit mode on the new cell follows the save. The new
         * cell gets the dropdown picker only when its column needs one and the cell is editable.
         */
        @Override public GridState tapGridCell(int column, int row) {
            if (m_selection.x == column && m_selection.y == row) {
                return new CellEdit();
            }

            GridProvider.ColumnInfo columnInfo = m_gridProvider.getColumnInfo(column, row);
            boolean cellEditable = isCellEditable(column, row);
            Label eventLabel = differentCellTappedMetricsEventLabel(row);

            if (isDropdownRequired(columnInfo) && cellEditable) {
                // dropdown options
                setPreselection(column, row);
                CellEditWithDropdownPicker cellEditWithDropdownPicker = new CellEditWithDropdownPicker();
                EnteringEditMode followUpState = new EnteringEditMode(true, cellEditWithDropdownPicker);
                return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, followUpState, eventLabel);
            }

            // all other editor types
            setPreselection(column, row);
            CellEdit followUpState = new CellEdit();
            EnteringEditMode nextState = new EnteringEditMode(true, followUpState);
            return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, nextState, eventLabel);
        }

        @Override public GridState tapGridCellExpand(int column, int row) {
            return tapGridCell(column, row);
        }

        /**
         * The selection moves at once with setSelection rather than through a preselection,
         * because no save step follows. A non-editable boolean cell still enters edit mode, but
         * its value is not toggled.
         */
        @Override public GridState tapGridCellBoolean(int column, int row) {
            setSelection(column, row);
            showMessageFromSelection();

            EnteringEditMode state;

            if (isCellEditable(column, row)) {
                state = enterEditModeThenToggleBooleanEdit();
            } else {
                // non-editable cell: enter edit mode without toggling the value
                CellEdit cellEdit = new CellEdit();
                state = new EnteringEditMode(true, cellEdit);
            }

            return state;
        }

        @Override public GridState tapColumnHeader(int column) {
            // leave edit mode
            m_gridRequestDispatcher.dispatchRequest(() -> requestExitEditMode());

            // select the tapped column
            if (m_gridProvider.isVisibleGridColumn(column)) {
                // The tapped column is selected at row 0. A hidden column leaves the selection
                // where it was.
                setSelection(column, 0);
            }

            // next state
            return new CellSelection();
        }

        @Override public GridState doubleTapColumnHeader(int column) {
            return doDoubleTapColumnHeader(column);
        }

        @Override public GridState tapRowHeader(int row) {
            // leave edit mode
            m_gridRequestDispatcher.dispatchRequest(() -> requestExitEditMode());

            // select the entire row
            setSelection(0, row);

            // next state
            return new CellSelection();
        }

        @Override public GridState longPressRowHeader(int row) {
            return tapRowHeader(row);
        }

        /**
         * Editing continues in CellEdit once the row is added.
         */
        @Override public GridState tapAddNewRow(int column) {
            CellEdit followUpState = new CellEdit();
            return new AddingRow(GridStateName.CELL_EDIT_ADDING_ROW, column, followUpState);
        }

        @Override public GridState pressReturnKey() {
            return doPressReturnKey(false);
        }

        @Override public GridState onBackPressed() {
            return closeKeyboard();
        }

        /**
         * The image request is dispatched, and the cell counts as dirty right away without waiting
         * for it.
         */
        @Override public GridState setImage(GridImage gridImage) {
            m_gridRequestDispatcher.dispatchRequest(() -> requestSetImage(gridImage));
            return new CellEditDirty();
        }

        @Override public boolean canSetImage() {
            return true;
        }

        @Override public GridState dismissDropdownPicker() {
            return new CellEdit();
        }

        /**
         * The column is looked up at m_selection, so the selection must point at the cell being
         * edited when this is called.
         */
        public final boolean isContactWithoutPreferred(GridSelection selection) {
            GridProvider.ColumnInfo columnInfo = m_gridProvider.getColumnInfo(selection.x, selection.y);
            return isContactDropdown(columnInfo) && !isContactWithPreferredOptions(columnInfo);
        }

    }

    /**
     * Error state after a failed cell save. The pending changes are kept; leaving this state
     * either saves them again or reverts them. m_label is the metrics label reused on retry.
     */
    public final class CellEditSaveError extends GridState {

        public final Label m_label;

        public CellEditSaveError(Label label) {
            m_label = label;
        }

        @Override
        public GridStateName getName() {
            return GridStateName.CELL_EDIT_SAVE_ERROR;
        }

        @Override public void enterState() {
            // show the cell selection in the error style
            setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.ERROR);

            setEditBarState(OnEditBarStateChangeListener.EditBarState.ENABLED_FAB_ENABLED);
            setToolbarState(OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR);
        }

        /**
         * Clearing the preselection keeps the selection on this cell once editing resumes.
         */
        @Override public GridState valueChanged(String textValue) {

            // log
            MetricsEvents.makeUIAction(Action.SAVE_ERROR_CELL_EDITED).report();

            // do not move a potential selection from this cell edit error to the new selected cell
            clearPreselection();

            // next
            return new CellEditDirty();
        }

        @Override public GridState changeReverted() {
            // log
            MetricsEvents.makeUIAction(Action.SAVE_ERROR_REVERTED).report();

            // forget about the error message
            m_saveErrorMessage = null;

            // prevent m_selection from moving to the preselection when entering CellEdit
            clearPreselection();

            // display a message "Changes reverted"
            m_gridRequestDispatcher.dispatchRequest(() -> requestShowActiveMessageWithTimeout(
                    OnMessageChangeListener.GridMessage.CHANGES_REVERTED));

            // re-enter edit mode on the cell
            return new EnteringEditMode(false, new CellEdit());
        }

        /**
         * The new save is reported under KEYBOARD_CLOSED.
         */
        @Override public GridState closeKeyboard() {
            // log
            MetricsEvents.makeUIAction(Action.SAVE_ERROR_KEYBOARD_CLOSED).report();

            // throw away any error message
            m_saveErrorMessage = null;

            // keep the changes and save again
            return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, Label.KEYBOARD_CLOSED);
        }

        /**
         * Retries with the label this state was created with, so the new save is reported under
         * the same trigger.
         */
        @Override public GridState retrySaveError() {
            // throw away any error message
            m_saveErrorMessage = null;

            return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, m_label);
        }

        /**
         * This saves again rather than adding a row, and the tapped column is not kept.
         */
        @Override public GridState tapAddNewRow(int column) {

            // throw away any error message
            m_saveErrorMessage = null;

            // keep the changes and save again
            return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, Label.HEADER_TAPPED);
        }

        /**
         * A repeat tap on the errored cell keeps the error state and logs nothing.
         */
        @Override public GridState tapGridCell(int column, int row) {

            if (column == m_selection.x && row == m_selection.y) {
                // same cell tapped; stay in this state
                return this;
            }

            // log
            MetricsEvents.makeUIAction(Action.SAVE_ERROR_DIFFERENT_CELL_TAPPED).report();

            // another cell is tapped; focus on the new cell but don't commit yet
            setPreselection(column, row);

            // throw away any error message
            m_saveErrorMessage = null;

            // next
            return new CellSaving(GridStateName.CELL_EDIT_SAVING, false,
                    differentCellTappedMetricsEventLabel(row));
        }

        @Override public GridState tapGridCellExpand(int column, int row) {
            return tapGridCell(column, row);
        }

        /**
         * Unlike tapGridCell, a tap on the same cell still saves again. The boolean value is not
         * toggled in this state, and the message for the current selection is shown before the
         * save starts.
         */
        @Override public GridState tapGridCellBoolean(int column, int row) {
            if (column != m_selection.x || row != m_selection.y) {
                // another cell was tapped; focus on it but don't commit yet
                setPreselection(column, row);
            } // otherwise, the user tapped on the same cell

            // forget about the error
            m_saveErrorMessage = null;

            // show appropriate alert message popup
            showMessageFromSelection();

            // next
            return new CellSaving(GridStateName.CELL_EDIT_SAVING, false,
                    differentCellTappedMetricsEventLabel(row));
        }

        @Override public GridState tapColumnHeader(int column) {

            // throw away any error message
            m_saveErrorMessage = null;

            // keep the changes and save again
            return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, Label.HEADER_TAPPED);
        }

        @Override public GridState tapRowHeader(int row) {

            // throw away any error message
            m_saveErrorMessage = null;

            // keep the changes and save again
            return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, Label.HEADER_TAPPED);
        }

        @Override public GridState longPressRowHeader(int row) {
            return tapRowHeader(row);
        }

        /**
         * The error state is kept while the grid refreshes with the pending changes.
         * clearSelection is ignored, and a null label is reported as UNKNOWN.
         */
        @Override public GridState refreshGrid(boolean clearSelection, Label label) {
            requestRefreshGridWithChanges(label == null ? Label.UNKNOWN : label);
            return this;
        }

        @Override public GridState saveThenRefresh(Label label) {
            return doSaveThenRefreshGridInEditMode(label);
        }

        /**
         * Clear the preselection first so the discarded edit doesn't move the selection to a cell
         * tapped earlier.
         */
        @Override public GridState discardThenRefresh() {
            clearPreselection();
            return doRefreshGridDiscardChanges();
        }

        @Override public GridState openKeyboard() {
            notifyKeyboardChange();
            return this;
        }

        /**
         * Same return-key handling as the edit states, but with the flag set for the error case.
         */
        @Override public GridState pressReturnKey() {
            return doPressReturnKey(true);
        }

        @Override public GridState onBackPressed() {
            return cancelSaveError();
        }

        @Override
        public GridState tapErrorBar() {
            requestShowErrorBottomSheet();
            return this;
        }

        /**
         * Exit edit mode runs directly here, not through the dispatcher. The changeReverted call
         * that follows also logs SAVE_ERROR_REVERTED and shows the "Changes reverted" message, so
         * a back press is reported as a revert.
         */
        @Override public GridState cancelSaveError() {
            // throw away any error message
            m_saveErrorMessage = null;

            // leave edit mode
            requestExitEditMode();

            // prevent m_selection from moving to the preselection when entering CellEdit
            clearPreselection();

            return changeReverted();
        }
    }

    /**
     * State for a changed cell while the date picker is shown. Unlike CellEditWithDatePicker, the
     * selection uses the dirty style and the edit bar stays enabled whatever the cell's
     * editability.
     */
    public final class CellEditDirtyWithDatePicker extends GridState {
        @Override
        public GridStateName getName() {
            return GridStateName.CELL_EDIT_DIRTY_WITH_DATE_PICKER;
        }

        @Override
        public void enterState() {
            // show the cell selection in the dirty style
            setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.DIRTY);

            setEditBarState(OnEditBarStateChangeListener.EditBarState.ENABLED_FAB_ENABLED);
            setToolbarState(OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR);

            // hide the dropdown picker; the date picker is presented separately
            setPickerState(OnPickerStateChangeListener.PickerState.HIDE);

            setAppbarState(OnAppbarStateChangeListener.AppbarState.NON_SCROLLABLE_HIDE);

            m_gridRequestDispatcher.dispatchRequest(() -> requestPresentDatePicker());
        }

        @Override public GridState valueChanged(String textValue) {
            return new CellEditDirty();
        }

        /**
         * The edit already made is still pending, so cancelling the picker returns to the dirty
         * state rather than to plain CellEdit.
         */
        @Override public GridState datePickerCancelled() {
            return new CellEditDirty();
        }
    }

    /**
     * State for editing a cell while the date picker is shown.
     */
    public final class CellEditWithDatePicker extends GridState {
        @Override
        public GridStateName getName() {
            return GridStateName.CELL_EDIT_WITH_DATE_PICKER;
        }

        @Override
        public void enterState() {
            // restore normal cell selection style
            setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.NORMAL);

            // the edit bar depends on whether the selected cell is editable
            setEditBarStatePerCellEditability(m_selection.x, m_selection.y,
                    OnEditBarStateChangeListener.EditBarState.ENABLED_FAB_ENABLED,
                    OnEditBarStateChangeListener.EditBarState.DISABLED_FAB_ENABLED);

            setToolbarState(OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR);

            // hide the dropdown picker; the date picker is presented separately
            setPickerState(OnPickerStateChangeListener.PickerState.HIDE);

            setAppbarState(OnAppbarStateChangeListener.AppbarState.NON_SCROLLABLE_HIDE);

            m_gridRequestDispatcher.dispatchRequest(() -> requestPresentDatePicker());
        }

        @Override
        public GridState valueChanged(String textValue) {
            return new CellEditDirty();
        }

        /**
         * Nothing has changed yet, so cancelling the picker returns to plain editing.
         */
        @Override
        public GridState datePickerCancelled() {
            return new CellEdit();
        }
    }

}
