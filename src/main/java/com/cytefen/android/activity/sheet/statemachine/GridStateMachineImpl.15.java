package com.cytefen.android.activity.sheet.statemachine;

import com.google.android.gms.vision.barcode.Barcode;
import com.cytefen.android.activity.sheet.OnMessageChangeListener;
import com.cytefen.android.framework.model.LocationData;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;

/**
 * Each nested state reads and moves the shared m_selection, and each input method returns the
 * state to move to next. Returning this keeps the current state.
 */
public final class GridStateMachineImpl implements GridStateMachine
{
    public final GridStateMachine.GridProvider m_gridProvider;
    /**
     * Starts with nothing selected. All states share this one selection, so a state that calls
     * setSelection changes it for the next state as well.
     */
    public GridSelection m_selection = GridSelection.forNoSelection();

    public final GridRequestDispatcher m_gridRequestDispatcher;

    /**
     * States send most of their requests through this instead of making the calls themselves.
     * Requests are dispatched in the order they are sent.
     */
    public interface GridRequestDispatcher
    {
        void dispatchRequest(final Runnable runnable);
    }

    public final class CellEdit extends GridState
    {
        @Override
        public GridStateName getName()
        {
            return GridStateName.CELL_EDIT;
        }

        @Override
        public void enterState()
        {
            setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.NORMAL);
            setEditBarStatePerCellEditability(m_selection.x, m_selection.y,
                    OnEditBarStateChangeListener.EditBarState.ENABLED_FAB_ENABLED,
                    OnEditBarStateChangeListener.EditBarState.DISABLED_FAB_ENABLED);
            setToolbarState(OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR);
            setPickerState(OnPickerStateChangeListener.PickerState.HIDE);
            setAppbarState(OnAppbarStateChangeListener.AppbarState.NON_SCROLLABLE_HIDE);
        }

        @Override
        public GridState closeKeyboard()
        {
            m_gridRequestDispatcher.dispatchRequest(()->requestExitEditMode());
            return new CellSelection();
        }

        @Override
        public GridState pressReturnKey()
        {
            return doPressReturnKey(false);
        }

        @Override
        public GridState onBackPressed()
        {
            // pressing the back button is always equivalent to closing the keyboard
            return closeKeyboard();
        }

        @Override
        public boolean canSetImage()
        {
            return true;
        }

        @Override
        public GridState valueChanged(String newValue)
        {
            return new CellEditDirty();
        }

        @Override
        public GridState setImage(final GridImage image)
        {
            m_gridRequestDispatcher.dispatchRequest(()->requestSetImage(image));
            return new CellEditDirty();
        }

        @Override
        public GridState setBarcode(final Barcode barcode)
        {
            m_gridRequestDispatcher.dispatchRequest(()->requestSetBarcode(barcode));
            return new CellEditDirty();
        }

        @Override
        public GridState setLocation(final LocationData locationData)
        {
            m_gridRequestDispatcher.dispatchRequest(()->requestSetLocation(locationData));
            return new CellEditDirty();
        }

        @Override
        public GridState scanBarcode()
        {
            m_gridRequestDispatcher.dispatchRequest(()->requestScanBarcode());
            // A fresh CellEdit is the state to return to once the barcode result arrives.
            return new WaitingForExternalResult(GridStateName.WAITING_FOR_BARCODE_CELL_EDIT, new CellEdit());
        }

        @Override
        public GridState selectLocation()
        {
            m_gridRequestDispatcher.dispatchRequest(()->requestSelectLocation());
            return new WaitingForExternalResult(GridStateName.WAITING_FOR_LOCATION_CELL_EDIT, new CellEdit());
        }

        @Override
        public GridState takePhoto()
        {
            return doPickImage(true, false, false);
        }

        @Override
        public GridState selectImage()
        {
            return doPickImage(false, false, false);
        }

        @Override
        public GridState tapGridCell(int column, int row)
        {
            boolean isDDRequired = isDropdownRequired(m_gridProvider.getColumnInfo(column, row));
            boolean isEditable = isCellEditable(column, row);
            // A tap on the cell already being edited keeps edit mode. It opens the dropdown picker
            // only when the cell needs one and can be edited. Otherwise it re-enables the edit bar
            // for editable cells and shows the cell's message.
            if (column == m_selection.x && row == m_selection.y)
            {
                if (isDDRequired && isEditable)
                {
                	return new CellEditWithDropdownPicker();
                }
                else
                {
	                if (isEditable)
	                {
	                    setEditBarState(OnEditBarStateChangeListener.EditBarState.ENABLED_FAB_ENABLED);
	                }
	                showMessageFromSelection();
	                return this;
                }
            }
            else
            {
                if (isDDRequired && isEditable)
                {
                	// The selection moves before EnteringEditMode is built, so the new state works
                	// on the tapped cell.
                	setSelection(column, row);
                	return new EnteringEditMode(true, new CellEditWithDropdownPicker());
                }
                else
                {
                	setSelection(column, row);
                	return new EnteringEditMode(true, new CellEdit());
                }
            }
        }

        @Override
        public GridState tapGridCellExpand(int column, int row)
        {
            return tapGridCell(column, row);
        }

        @Override
        public GridState tapGridCellBoolean(int column, int row)
        {
            GridState nextState;
            // On the selected cell, the value is toggled in place, and only when the cell can be
            // edited. On another cell, the selection moves first, so the toggle acts on the new
            // cell. A read-only cell just enters plain edit mode.
            if (column == m_selection.x && row == m_selection.y)
            {
                if (isCellEditable(column, row))
                {
                    m_gridRequestDispatcher.dispatchRequest(() -> requestToggleBoolean());
                }
                nextState = this;
            }
            else
            {
                setSelection(column, row);
                if (isCellEditable(column, row))
                {
                    nextState = enterEditModeThenToggleBooleanEdit();
                }
                else
                {
                    nextState = new EnteringEditMode(true, new CellEdit());
                }
            }
            // This runs after any selection change, so the message matches the cell that is now
            // selected.
            showMessageFromSelection();
            return nextState;
        }

        @Override
        public GridState tapDateButton()
        {
        	return new CellEditWithDatePicker();
        }

        @Override
        public GridState tapColumnHeader(int column)
        {
            // Only a visible column moves the selection, to row 0. Edit mode is left either way.
            if (m_gridProvider.isVisibleGridColumn(column))
            {
                setSelection(column, 0);
            }
            m_gridRequestDispatcher.dispatchRequest(()->requestExitEditMode());
            return new CellSelection();
        }

        @Override
        public GridState doubleTapColumnHeader(int column)
        {
            return doDoubleTapColumnHeader(column);
        }

        @Override
        public GridState tapRowHeader(int row)
        {
            // A row header tap selects column 0 of that row.
            setSelection(0, row);
            m_gridRequestDispatcher.dispatchRequest(()->requestExitEditMode());
            return new CellSelection();
        }

        @Override
        public GridState longPressRowHeader(int row)
        {
            return tapRowHeader(row);
        }

        @Override
        public GridState longPressGridCell(int column, int row)
        {
            if (isCellSelected(column, row))
            {
                // User has long-pressed on the currently selected cell. Don't exit edit mode; simply return
                return this;
            }
            else
            {
                // User has long-pressed on a different cell. Update the selection, exit edit mode, and expand
                // the grid toolbar.
                setSelection(column, row);
                // The edit bar is hidden, not disabled, because the new state is CellSelection
                // with the grid toolbar expanded.
                setEditBarStatePerCellEditability(column, row,
                        OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_ENABLED,
                        OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_DISABLED);
                requestExitEditMode();
                m_gridRequestDispatcher.dispatchRequest(() -> requestExitEditMode());
                m_gridRequestDispatcher.dispatchRequest(() -> requestExpandGridToolbar());

                return new CellSelection();
            }
        }

        @Override
        public GridState tapAddNewRow(final int columnToSelect)
        {
            // This CellEdit instance is handed over as the failure state, so a failed append
            // returns to editing the same cell.
            return new AddingRow(GridStateName.CELL_EDIT_ADDING_ROW, columnToSelect, this);
        }

        @Override
        public GridState handleToggleBooleanResponseOk()
        {
            return new CellEditDirty();
        }

        @Override
        public GridState prepareExternalAction()
        {
            doPrepareExternalAction();
            return new CellSelection();
        }

        @Override
        public GridState confirmSaveOrDiscard()
        {
            requestExitEditMode();
            return new CellSelection();
        }

        @Override
        public GridState onTextInputWhenDisabled()
        {
            showMessageFromSelection();
            return this;
        }
    }

    public final class CellDataValidationError extends GridState
    {
        public final boolean m_mixedContent;
        public final boolean m_isInEditMode;
        public final Runnable m_dispatchOnComplete;
        public final Label m_label;

        public CellDataValidationError(final Label label, final boolean mixedContent, final boolean isInEditMode,
                Runnable dispatchOnComplete)
        {
                m_label = label;
                m_mixedContent = mixedContent;
                m_isInEditMode = isInEditMode;
                m_dispatchOnComplete = dispatchOnComplete;
        }

        @Override
        public GridStateName getName()
        {
            // This state is re-used between CELL_SELECTION and CELL_EDIT, we need to pick the right name for the
            // current mode.
            return m_isInEditMode ? GridStateName.CELL_EDIT_DATA_VALIDATION_ERROR
                    : GridStateName.CELL_SELECTION_DATA_VALIDATION_ERROR;
        }

        @Override
        public void enterState()
        {
            setSelectionStyle(
                    m_mixedContent ? OnGridSelectionChangeListener.SelectionStyle.INVALID_MIXEDCONTENT
                                   : OnGridSelectionChangeListener.SelectionStyle.INVALID);
            setEditBarState(m_isInEditMode ? OnEditBarStateChangeListener.EditBarState.DISABLED_FAB_DISABLED :
                                             OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_DISABLED);
            setToolbarState(OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR);
            // Moves the grid without animation so the invalid cell is on screen while the error is
            // shown.
            ensureSelectionVisibleInstant();
        }

        @Override
        public GridState valueChanged(String newValue)
        {
            return new CellEditDirty();
        }

        @Override
        public GridState changeReverted()
        {
            m_gridRequestDispatcher.dispatchRequest(
                    ()->requestShowActiveMessageWithTimeout(OnMessageChangeListener.GridMessage.CHANGES_REVERTED));
            return new CellEdit();
        }

        @Override
        public GridState allowInvalidData()
        {
            // Keeps the mode the error came from. Edit mode saves through CellSaving with the
            // allow-invalid name, and selection mode uses cellSelectionSaving. The label and the
            // completion runnable go along in both cases.
            return m_isInEditMode
                    ? new CellSaving(GridStateName.CELL_EDIT_SAVING_ALLOW_INVALID, true, m_label, m_dispatchOnComplete) :
                        cellSelectionSaving(true, m_label, m_dispatchOnComplete);
        }

        @Override
        public GridState editInvalidData()
        {
            return new CellEditDirty();
        }

        @Override
        public GridState cancelInvalidData()
        {
            // The revert is dispatched before the completion runnable, so that runnable sees the
            // reverted value. A null runnable is skipped.
            m_gridRequestDispatcher.dispatchRequest(() -> requestRevertUnparsedInput());
            if (m_dispatchOnComplete != null)
            {
                m_gridRequestDispatcher.dispatchRequest(m_dispatchOnComplete);
            }
            return m_isInEditMode ? new CellEdit() : new CellSelection();
        }

        @Override
        public GridState onBackPressed()
        {
            return cancelInvalidData();
        }

        @Override
        public GridState tapAddNewRow(int column)
        {
            // Saves with allowInvalid false and the HEADER_TAPPED label. No completion runnable is
            // passed.
            return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, Label.HEADER_TAPPED);
        }

        @Override
        public GridState tapGridCell(int column, int row)
        {
            // A tap on the invalid cell goes back to editing it, and its input is kept. A tap on
            // any other cell first reverts the pending input, then moves the selection.
            if (column == m_selection.x && row == m_selection.y)
            {
                return editInvalidData();
            }

            // The revert must come before setSelection so it applies to the cell that held the
            // invalid input.
            requestRevert();

            setSelection(column, row);

            return m_isInEditMode ? new EnteringEditMode(true, new CellEdit()) : new CellSelection();
        }

        @Override
        public GridState tapGridCellExpand(int column, int row)
        {
            return tapGridCell(column, row);
        }

        @Override
        public GridState tapGridCellBoolean(int column, int row)
        {
            if (column == m_selection.x && row == m_selection.y)
            {
                return editInvalidData();
            }

            requestRevert();

            setSelection(column, row);

            showMessageFromSelection();

            return m_isInEditMode ? new EnteringEditMode(true, new CellEdit()) : new CellSelection();
        }

        @Override
        public GridState tapColumnHeader(int column)
        {
            return cancelInvalidData();
        }

        @Override
        public GridState tapRowHeader(int row)
        {
            return cancelInvalidData();
        }

        @Override
        public GridState longPressRowHeader(int row)
        {
            return tapRowHeader(row);
        }

        @Override
        public GridState showFilterDialog()
        {
            return cancelInvalidData();
        }
    }

    public interface BundleFactory
    {
    }

    public final class AddingRow extends GridState
    {
        /**
         * The state returned when appending the row fails.
         */
        public final GridState m_nextStateFailure;
        public final int m_columnToSelect;
        public final GridStateName m_stateName;

        public AddingRow(GridStateName stateName, int columnToSelect, GridState nextStateFailure)
        {
            m_stateName = stateName;
            m_columnToSelect = columnToSelect;
            m_nextStateFailure = nextStateFailure;
        }

        @Override
        public GridStateName getName()
        {
            return m_stateName;
        }

        @Override
        public void enterState()
        {
            MetricsEvents.makeUIAction(Action.ADD_ROW_TAPPED).report();
            setEditBarState(OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_HIDDEN);
            setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.BUSY);
            // A toolbar is shown only when a cell is selected, and it cannot be used while the row
            // is being added.
            setToolbarState(m_selection.hasSelection()
                    ? OnToolbarStateChangeListener.ToolbarState.GRID_TOOLBAR_NONINTERACTIVE
                    : OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR);
            setPickerState(OnPickerStateChangeListener.PickerState.HIDE);
            // SAVING is sent before the append request, so the message is already up while the row
            // is being added.
            m_gridRequestDispatcher.dispatchRequest(() -> requestShowActiveMessage(OnMessageChangeListener.GridMessage.SAVING));
            m_gridRequestDispatcher.dispatchRequest(() -> requestAppendNewRow());
        }

        @Override
        public GridState handleRowOperationResponseOk()
        {
            // The row count is used as the row index. For example, a count of 5 selects row 5 in
            // the column given when this state was made.
            setSelection(m_columnToSelect, m_gridProvider.getRowCount());
            m_gridRequestDispatcher.dispatchRequest(
                    () -> requestShowActiveMessageWithTimeout(OnMessageChangeListener.GridMessage.ROW_ADDED));
            return new CellSelection();
        }

        @Override
        public GridState handleRowOperationResponseFailure()
        {
            // The SAVING message is removed at once rather than on a timeout, because no success
            // message follows it.
            m_gridRequestDispatcher.dispatchRequest(() -> requestDismissActiveMessageImmediately());
            return m_nextStateFailure;
        }
    }
}
