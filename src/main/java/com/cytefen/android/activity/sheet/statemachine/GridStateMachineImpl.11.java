package com.cytefen.android.activity.sheet.statemachine;

import com.google.android.gms.vision.barcode.Barcode;
import com.cytefen.android.activity.sheet.OnMessageChangeListener;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.smsheet.ColumnType;

/**
 * Grid interaction state machine: holds the current selection shared by all states, reads sheet
 * data from the grid provider and hands deferred work to the request dispatcher.
 */
public final class GridStateMachineImpl implements GridStateMachine {

    /**
     * Starts with nothing selected. States read and replace this one field, so the selection
     * survives state changes.
     */
    public GridSelection m_selection = GridSelection.forNoSelection();
    public final GridProvider m_gridProvider;
    public final GridRequestDispatcher m_gridRequestDispatcher;

    /**
     * Which rows are selected after a row update from the toolbar
     */
    public enum RowSelectionSpec {
        ABOVE_SELECTION,
        BELOW_SELECTION,
        SELECTION
    }

    /**
     * The three refreshing states differ only in the flags passed to RefreshingBase. This one is
     * returned by remeasureGrid.
     */
    public final class Remeasuring extends RefreshingBase {
        public Remeasuring() {
            super(false, RefreshingReason.DEFAULT, false, true);
        }
    }

    /**
     * Returned by refreshGrid when the first cell should be selected after the refresh.
     */
    public final class RefreshingResetSelection extends RefreshingBase {
        public RefreshingResetSelection() {
            super(true, RefreshingReason.DEFAULT, true, false);
        }
    }

    public final class Refreshing extends RefreshingBase {
        public Refreshing() {
            super(false, RefreshingReason.DEFAULT, true, false);
        }
    }

    public interface GridRequestDispatcher {
        void dispatchRequest(Runnable request);
    }

    /**
     * Normal browsing state: a cell, or a whole row or column picked from a header, is selected,
     * and no editing is in progress.
     */
    public class CellSelection extends GridState {

        /**
         * saved column ID for the selected cell - used when column ordering changes while in this state
         */
        public long m_selectedColumnId = 0L;

        /**
         * whether the last tap changed the selected cell
         */
        public boolean m_cellSelectionChanged;

        @Override
        public void enterState() {
            // Set selection style
            setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.NORMAL);

            // The edit bar FAB reflects the selected cell's editability. With no cell selected
            // (row, column or none), the FAB is hidden.
            if (m_selection.isCell()) {
                setEditBarStatePerCellEditability(m_selection.x, m_selection.y,
                        OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_ENABLED, OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_DISABLED);
            } else {
                setEditBarState(OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_HIDDEN);
            }

            // Toolbar
            setToolbarState(OnToolbarStateChangeListener.ToolbarState.GRID_TOOLBAR);

            // Picker
            setPickerState(OnPickerStateChangeListener.PickerState.HIDE);

            // App bar
            setAppbarState(OnAppbarStateChangeListener.AppbarState.SCROLLABLE_SHOW);
        }

        @Override
        public GridState refreshGrid(boolean selectFirstcell, Label reason) {
            // The reason label is not used. Only selectFirstcell picks the refreshing state.
            if (selectFirstcell) {
                return new RefreshingResetSelection();
            }
            return new Refreshing();
        }

        @Override
        public GridState remeasureGrid() {
            return new Remeasuring();
        }

        @Override
        public GridState valueChanged(String newStringValue) {
            // Editing needs a single selected cell. Calling this with a row, column or no
            // selection is a caller error.
            if (!m_selection.isCell()) {
                throw new IllegalStateException("valueChanged called when cell is not selected");
            }
            return new EnteringEditMode(false, new CellSelectionDirty());
        }

        @Override
        public GridState openKeyboard() {
            if (!m_selection.isCell()) {
                throw new IllegalStateException("openKeyboard called when cell is not selected");
            }

            final GridProvider.ColumnInfo cellInfo = m_gridProvider.getColumnInfo(m_selection.x, m_selection.y);
            final ColumnType.CellType cellType = cellInfo.getCellType();
            // The dropdown check comes first, so a dropdown column opens its picker even when the
            // keyboard was asked for.
            if (isDropdownRequired(cellInfo)) {
                return new EnteringEditModeForDropdownPicker(true, false);
            } else {
                MetricsEvents.makeUIAction(Action.EDIT_MODE_ENTERED, Label.KEYBOARD_ICON_TAPPED).report();
                return new EnteringEditMode(false, new CellEdit());
            }
        }

        @Override
        public GridState setImage(GridImage gridImage) {
            // The request runs through the dispatcher, and the saving state is returned at once so
            // the UI shows `Saving` before the request runs.
            m_gridRequestDispatcher.dispatchRequest(() -> requestSetImage(gridImage));

            // A new state to update the UI as `Saving`
            return cellSelectionSavingImmediately();
        }

        @Override
        public GridState setBarcode(Barcode barcode) {
            m_gridRequestDispatcher.dispatchRequest(() -> requestSetBarcode(barcode));
            // A new state to update the UI as `Saving`
            return cellSelectionSavingImmediately();
        }

        @Override
        public GridState tapGridCell(int x, int y) {

            requestDismissActiveMessageImmediately();

            // Records whether this tap moved the selection, so singleTapGridCellConfirmed can tell
            // a selecting tap from a repeat tap. With (3,5) selected, tapping (3,5) gives false
            // and tapping (4,5) gives true.
            final boolean columnChanged = m_selection.x != x;
            final boolean rowChanged = m_selection.y != y;

            m_cellSelectionChanged = columnChanged || rowChanged;

            // Only a repeat tap on an editable cell starts editing. A first tap, or any tap on a
            // read-only cell, just moves the selection.
            if (!m_cellSelectionChanged && GridStateMachineImpl.this.isCellEditable(x, y)) {
                final GridProvider.ColumnInfo columnInfo = m_gridProvider.getColumnInfo(x, y);

                final ColumnType.CellType type = columnInfo.getCellType();
                // Dropdown is tested before the date types, so a date column that needs a dropdown
                // opens the dropdown picker.
                if (isDropdownRequired(columnInfo)) {
                    return new EnteringEditModeForDropdownPicker(false, false);
                } else if (type == ColumnType.CellType.DATE || type == ColumnType.CellType.PROJECT_DATE) {
                    /*
                     * We want to allow subsequent taps of a cell containing a date value to show
                     * the date picker once the cell has already been selected by a previous tap.
                     */
                    return this;
                } else {
                    MetricsEvents.makeUIAction(Action.EDIT_MODE_ENTERED, Label.SELECTED_CELL_TAPPED).report();
                    return new EnteringEditMode(false, new CellEdit());
                }
            } else {
                GridStateMachineImpl.this.setSelection(x, y);
                setEditBarStatePerCellEditability(m_selection.x, m_selection.y, OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_ENABLED,
                        OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_DISABLED);
            }

            return this;
        }

        @Override
        public GridState singleTapGridCellConfirmed(int x, int y) {
            // Opens the date picker only if the earlier tapGridCell found this cell already
            // selected and editable. A tap that newly selected a date cell leaves the picker
            // closed.
            if (!m_cellSelectionChanged
                    && GridStateMachineImpl.this.isCellEditable(x, y)) {
                final ColumnType.CellType type = m_gridProvider.getColumnInfo(x, y).getCellType();
                if (type == ColumnType.CellType.DATE || type == ColumnType.CellType.PROJECT_DATE) {
                    return new EnteringEditMode(false, new CellSelectionWithDatePicker());
                }
            }

            return this;
        }

        @Override
        public GridState tapGridCellExpand(int x, int y) {
            GridStateMachineImpl.this.setSelection(x, y);
            return new ExpandRow(GridStateName.CELL_SELECTION_EXPANDING_ROW, this);
        }

        @Override
        public GridState tapLink(int x, int y, CellHyperlink hyperlink) {
            requestTapLink(hyperlink);
            return this;
        }

        @Override
        public GridState tapGridCellBoolean(int x, int y) {
            // The selection is replaced only when a different cell was tapped.
            if (x != m_selection.x || y != m_selection.y) {
                GridStateMachineImpl.this.setSelection(x, y);
            }
            setEditBarStatePerCellEditability(m_selection.x, m_selection.y, OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_ENABLED,
                    OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_DISABLED);
            showMessageFromSelection();
            // Toggling happens only through edit mode, and only for editable cells. On a read-only
            // cell the tap just selects and shows the message.
            return GridStateMachineImpl.this.isCellEditable(x, y) ? enterEditModeThenToggleBooleanSelect() : this;
        }

        @Override
        public GridState tapDateButton() {
            return new EnteringEditMode(false, new CellSelectionWithDatePicker());
        }

        @Override
        public GridState tapColumnHeaderWithHidden(int x, int hiddenColumnId) {
            // When the hidden column can't be unhidden, this acts as a plain header tap.
            if (m_gridProvider.canUnhideColumn(hiddenColumnId)) {
                requestPromptUnhideColumn(x, hiddenColumnId);
                requestExitEditMode();
                return this;
            } else {
                return tapColumnHeader(x);
            }
        }

        @Override
        public GridState tapColumnHeader(int x) {
            // A header outside the visible grid columns leaves the selection unchanged. The edit
            // bar is still hidden and editing still ends.
            if (GridStateMachineImpl.this.m_gridProvider.isVisibleGridColumn(x)) {
                GridStateMachineImpl.this.setSelection(x, 0);
            }

            setEditBarState(OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_HIDDEN);

            // Tapping a column header ends any cell editing in progress
            requestExitEditMode();

            return this;
        }

        @Override
        public GridState doubleTapColumnHeader(int x) {
            return doDoubleTapColumnHeader(x);
        }

        @Override
        public GridState tapRowHeader(int rowNumber) {
            // A row header selects with column 0. Column header taps select with row 0.
            GridStateMachineImpl.this.setSelection(0, rowNumber);
            setEditBarState(OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_HIDDEN);
            requestExitEditMode();
            return this;
        }

        @Override
        public GridState doubleTapGridCell(int x, int y) {
            return enterEditModeForDoubleTap(this, x, y);
        }

        @Override
        public GridState tapAddNewRow(int column) {
            return new AddingRow(GridStateName.CELL_SELECTION_ADDING_ROW, column, this);
        }

        @Override
        public GridState showRowEditor(boolean createNewRow, Long prefillRowID) {
            return new EditRowState(createNewRow, prefillRowID);
        }

        @Override
        public GridState insertRow(boolean above) {
            if (above) {
                // The lambda reads m_selection.y when the request runs, not when this state is
                // built. A selection change in between moves the target row.
                return new RowUpdatingFromToolbar(GridStateName.INSERTING_ROW_ABOVE,
                        () -> requestInsertRow(m_selection.y, true),
                        OnMessageChangeListener.GridMessage.SAVING,
                        OnMessageChangeListener.GridMessage.ROW_ADDED,
                        RowSelectionSpec.ABOVE_SELECTION);
            } else {
                return new RowUpdatingFromToolbar(GridStateName.INSERTING_ROW_BELOW,
                        () -> requestInsertRow(m_selection.y, false),
                        OnMessageChangeListener.GridMessage.SAVING,
                        OnMessageChangeListener.GridMessage.ROW_ADDED,
                        RowSelectionSpec.BELOW_SELECTION);
            }
        }

        @Override
        public GridState selectRow(int rowNum) {
            GridStateMachineImpl.this.setSelection(0, rowNum);
            setEditBarState(OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_HIDDEN);
            return this;
        }

        @Override
        public GridState longPressGridCell(int x, int y) {
            // Set the selection state to reflect cell selection
            GridStateMachineImpl.this.setSelection(x, y);
            setEditBarStatePerCellEditability(m_selection.x, m_selection.y, OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_ENABLED,
                    OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_DISABLED);
            m_gridRequestDispatcher.dispatchRequest(() -> requestExpandGridToolbar());
            requestExitEditMode();

            return this;
        }

        @Override
        public GridState longPressRowHeader(int rowNum) {
            // If row can't be moved at all, do nothing.
            if (!m_gridProvider.canMoveRow(rowNum)) {
                return this;
            }

            // The selection covers the row and its descendants before dragging starts, so the
            // dragged block is the whole subtree.
            setSelection(GridSelection.forRowAndDescendants(rowNum));

            // Ask to enter drag-row mode.
            m_gridRequestDispatcher.dispatchRequest(() -> requestStartDraggingRows(rowNum));
            return new DraggingRow();
        }

        @Override
        public GridState promptForDeleteRow() {
            // The row is read from m_selection when the dispatched request runs.
            m_gridRequestDispatcher.dispatchRequest(() -> requestDeleteRowConfirmation(m_selection.y));
            return this;
        }

        @Override
        public GridState deleteRow() {
            return new RowUpdatingFromToolbar(GridStateName.DELETING_ROW_FROM_TOOLBAR,
                    () -> requestDeleteRow(m_selection.y),
                    OnMessageChangeListener.GridMessage.DELETING_ROW,
                    RowSelectionSpec.SELECTION);
        }

        @Override
        public GridState indentRow(boolean indent) {
            if (indent) {
                return new RowUpdatingFromToolbar(GridStateName.INDENTING_ROW,
                        () -> requestIndentRow(m_selection.y, true),
                        OnMessageChangeListener.GridMessage.INDENTING_ROW,
                        RowSelectionSpec.SELECTION);
            } else {
                return new RowUpdatingFromToolbar(GridStateName.OUTDENTING_ROW,
                        () -> requestIndentRow(m_selection.y, false),
                        OnMessageChangeListener.GridMessage.OUTDENTING_ROW,
                        RowSelectionSpec.SELECTION);
            }
        }

        @Override
        public GridState updateColumn(int x,
                OnMessageChangeListener.GridMessage successMessage, ColumnUpdateCallback callback) {

            return new ColumnUpdating(OnMessageChangeListener.GridMessage.SAVING, successMessage, callback, x);
        }

        @Override
        public GridState lockRow(boolean lock) {
            if (lock) {
                return new RowUpdatingFromToolbar(GridStateName.LOCKING_ROW,
                        () -> requestLockRow(m_selection.y, true),
                        OnMessageChangeListener.GridMessage.SAVING,
                        OnMessageChangeListener.GridMessage.LOCKED_COLUMN,
                        RowSelectionSpec.SELECTION);
            } else {
                return new RowUpdatingFromToolbar(GridStateName.UNLOCKING_ROW,
                        () -> requestLockRow(m_selection.y, false),
                        OnMessageChangeListener.GridMessage.SAVING,
                        OnMessageChangeListener.GridMessage.UNLOCKED,
                        RowSelectionSpec.SELECTION);
            }
        }

        @Override
        public GridState pasteClipboardText() {
            return enterEditModeThenPasteClipboardText();
        }

        @Override
        public GridState cutRow() {
            // Marks the row and its descendants without scrolling, so the cut prompt shows what
            // will be cut.
            setPreselectionDontScroll(GridSelection.forRowAndDescendants(m_selection.y));
            return new RowSelectionCutPrompt();
        }

        @Override
        public GridState handleLoadComplete() {
            // Column indices can shift after a reload, so a column selection is restored from the
            // saved ID. If that fails, the selection is reset.
            if (m_selection.isColumn()) {
                if (!restoreColumnSelectionFromId()) {
                    GridStateMachineImpl.this.resetSelection();
                }
                // cancel saved column ID
                m_selectedColumnId = 0L;
            }

            setDefaultMessage(defaultMessageFromSelection());

            return this;
        }

        @Override
        public GridState handleColumnOperationResponseOk() {
            // Saves the ID of the still-visible column for handleLoadComplete. If the column is no
            // longer visible, the selection is dropped.
            if (GridStateMachineImpl.this.m_gridProvider.isVisibleGridColumn(m_selection.x)) {
                m_selectedColumnId = GridStateMachineImpl.this.m_gridProvider.getColumnIdFromIndex(m_selection.x);
            } else {
                GridStateMachineImpl.this.resetSelection();
            }

            return this;
        }

        @Override
        public GridState syncGridUpdateState(GridViewModel.GridUpdateState currentUpdateState, OnMessageChangeListener.GridMessage updateStateMessage) {
            // Only UPDATING switches state. ExternalUpdating receives this state so it can come
            // back to it.
            if (currentUpdateState == GridViewModel.GridUpdateState.UPDATING) {
                return new ExternalUpdating(this, updateStateMessage);
            }
            return this;
        }

        @Override
        public GridState prepareExternalAction() {
            doPrepareExternalAction();
            return this;
        }
    }

}
