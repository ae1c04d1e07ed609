package com.cytefen.android.activity.sheet.statemachine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.vision.barcode.Barcode;
import com.cytefen.android.activity.sheet.OnMessageChangeListener;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnPickerStateChangeListener.PickerState;
import com.cytefen.android.framework.model.LocationData;
import com.cytefen.android.metrics.Label;

/**
 * Implementation of {@link GridStateMachine}.
 */
public final class GridStateMachineImpl implements GridStateMachine
{
    public interface GridRequestDispatcher
    {
        void dispatchRequest(@NonNull Runnable requestFunction);
    }

    public final GridStateMachine.GridProvider m_gridProvider;
    public final GridRequestDispatcher m_gridRequestDispatcher;

    public GridSelection m_selection = GridSelection.forNoSelection();
    public GridSelection m_preselection = GridSelection.forNoSelection(); // if going to edit mode, go to this selection
    public PickerState m_pickerState = PickerState.HIDE;

    /**
     * State for a cell being edited with unsaved changes. Leaving it for another cell, a header or
     * a closed keyboard goes through CellSaving, so the change is saved first.
     */
    public final class CellEditDirty extends GridState
    {
        @Override
        public GridStateName getName()
        {
            return GridStateName.CELL_EDIT_DIRTY;
        }

        @Override
        public void enterState()
        {
            // The picker starts in its filtered form only for dropdown columns. Any other column
            // keeps it hidden.
            setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.DIRTY);
            setEditBarState(OnEditBarStateChangeListener.EditBarState.ENABLED_FAB_ENABLED);
            setToolbarState(OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR);
            setPickerState(isDropdown(m_selection) ? PickerState.SHOW_FILTERED : PickerState.HIDE);
            setAppbarState(OnAppbarStateChangeListener.AppbarState.NON_SCROLLABLE_HIDE);
        }

        @NonNull
        @Override
        public GridState valueChanged(@Nullable String cellValue)
        {
            // Typing keeps this state. For a dropdown the picker switches to the filtered list,
            // and the check skips the call when it already shows that.
            if (isDropdown(m_selection))
            {
                if (m_pickerState != PickerState.SHOW_FILTERED)
                {
                    setPickerState(PickerState.SHOW_FILTERED);
                }
            }
            return this;
        }

        @NonNull
        @Override
        public GridState changeReverted()
        {
            m_gridRequestDispatcher.dispatchRequest(() -> requestShowActiveMessageWithTimeout(OnMessageChangeListener.GridMessage.CHANGES_REVERTED));
            // After a revert the cell stays in edit mode with no pending change. The dropdown
            // variant is picked so the picker is still available.
            return isDropdown(m_selection) ?
                    new CellEditWithDropdownPicker() :
                    new CellEdit();
        }

        @Override
        public boolean canSetImage()
        {
            return true;
        }

        @NonNull
        @Override
        public GridState setImage(@NonNull final GridImage image)
        {
            m_gridRequestDispatcher.dispatchRequest(() -> requestSetImage(image));
            return this;
        }

        @NonNull
        @Override
        public GridState setBarcode(final Barcode barcode)
        {
            m_gridRequestDispatcher.dispatchRequest(() -> requestSetBarcode(barcode));
            return this;
        }

        @NonNull
        @Override
        public GridState setLocation(final LocationData locationData)
        {
            m_gridRequestDispatcher.dispatchRequest(() -> requestSetLocation(locationData));
            return this;
        }

        @NonNull
        @Override
        public GridState scanBarcode()
        {
            m_gridRequestDispatcher.dispatchRequest(GridStateMachineImpl.this::requestScanBarcode);
            // The waiting state returns to a new CellEditDirty, so the pending change stays marked
            // as unsaved.
            return new WaitingForExternalResult(GridStateName.WAITING_FOR_BARCODE_CELL_EDIT_DIRTY, new CellEditDirty());
        }

        @NonNull
        @Override
        public GridState selectLocation()
        {
            m_gridRequestDispatcher.dispatchRequest(GridStateMachineImpl.this::requestSelectLocation);
            return new WaitingForExternalResult(GridStateName.WAITING_FOR_LOCATION_CELL_EDIT_DIRTY, new CellEditDirty());
        }

        @NonNull
        @Override
        public GridState takePhoto()
        {
            return doPickImage(true, true, false);
        }

        @NonNull
        @Override
        public GridState selectImage()
        {
            // Only selecting an image passes the dropdown flag; taking a photo always passes
            // false.
            return doPickImage(false, true, isDropdown(m_selection));
        }

        @NonNull
        @Override
        public GridState closeKeyboard()
        {
            // Saves before leaving edit mode, then ends in plain cell selection.
            return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, new CellSelection(), Label.KEYBOARD_CLOSED);
        }

        @NonNull
        @Override
        public GridState exitEditMode()
        {
            // Unlike closeKeyboard, this leaves edit mode without going through CellSaving.
            m_gridRequestDispatcher.dispatchRequest(GridStateMachineImpl.this::requestExitEditMode);
            return new CellSelection();
        }

        @NonNull
        @Override
        public GridState pressReturnKey()
        {
            return doPressReturnKey(true);
        }

        @NonNull
        @Override
        public GridState onBackPressed()
        {
            return closeKeyboard();
        }

        @NonNull
        @Override
        public GridState tapAddNewRow(final int columnIndex)
        {
            return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, Label.HEADER_TAPPED);
        }

        @NonNull
        @Override
        public GridState tapGridCell(final int x, final int y)
        {
            // Tapping the edited cell again toggles a dropdown's picker between hidden and
            // unfiltered. For any other column the tap does nothing.
            if (m_selection.x == x && m_selection.y == y)
            {
                if (isDropdown(m_selection))
                {
                    setPickerState(m_pickerState == PickerState.HIDE ? PickerState.SHOW_UNFILTERED : PickerState.HIDE);
                }
            }
            else
            {
                // The preselection must be set before CellSaving is built, because edit mode moves
                // to it once the save is done.
                setPreselection(x, y);
                boolean canEdit = isCellEditable(x, y);
                Label label = differentCellTappedMetricsEventLabel(y);
                // Only an editable dropdown cell reopens straight into edit mode with the picker
                // after the save.
                if (isDropdown(m_preselection) && canEdit)
                {
                    return new CellSaving(GridStateName.CELL_EDIT_SAVING, false,
                            new EnteringEditMode(true, new CellEditWithDropdownPicker()), label);
                }
                return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, label);
            }
            return this;
        }

        @NonNull
        @Override
        public GridState tapGridCellExpand(final int x, final int y)
        {
            return tapGridCell(x, y);
        }

        @NonNull
        @Override
        public GridState tapGridCellBoolean(final int x, final int y)
        {
            // Tapping the edited boolean cell again reverts it instead of saving.
            if (m_selection.x == x && m_selection.y == y)
            {
                m_gridRequestDispatcher.dispatchRequest(GridStateMachineImpl.this::requestRevert);
                return new CellEdit();
            }
            setPreselection(x, y);
            boolean canEdit = isCellEditable(x, y);
            GridStateName gridStateName;
            EnteringEditMode enteringEditMode;
            // An editable target is saved and then toggled. A read-only one still enters edit
            // mode, but with no toggle.
            if (canEdit)
            {
                enteringEditMode = enterEditModeThenToggleBooleanEdit();
                gridStateName = GridStateName.CELL_EDIT_SAVING_THEN_BOOLEAN_EDIT;
            }
            else
            {
                enteringEditMode = new EnteringEditMode(true, new CellEdit());
                gridStateName = GridStateName.ENTERING_EDIT_MODE;
            }
            showMessageFromSelection();
            Label label = differentCellTappedMetricsEventLabel(y);
            return new CellSaving(gridStateName, false, enteringEditMode, label);
        }

        @NonNull
        @Override
        public GridState tapDateButton()
        {
            return new CellEditDirtyWithDatePicker();
        }

        @NonNull
        @Override
        public GridState tapColumnHeader(final int column)
        {
            // The column argument is ignored. Every header tap, including the add-row header,
            // saves under the same metrics label.
            return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, Label.HEADER_TAPPED);
        }

        @NonNull
        @Override
        public GridState tapColumnHeaderWithHidden(final int x, final int hiddenColumns)
        {
            return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, Label.HEADER_TAPPED);
        }

        @NonNull
        @Override
        public GridState tapRowHeader(final int y)
        {
            return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, Label.HEADER_TAPPED);
        }

        @NonNull
        @Override
        public GridState longPressGridCell(final int column, final int row)
        {
            // A long press on the selected cell is ignored, so the edit is kept.
            if (isCellSelected(column, row))
            {
                return this;
            }
            else
            {
                Label label = differentCellTappedMetricsEventLabel(row);
                return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, label);
            }
        }

        @NonNull
        @Override
        public GridState longPressRowHeader(final int y)
        {
            return tapRowHeader(y);
        }

        @NonNull
        @Override
        public GridState refreshGrid(final boolean scrollTopLeft, @Nullable final Label metricsLabel)
        {
            // The grid refreshes with the unsaved change kept and scrollTopLeft is ignored. A null
            // label is recorded as UNKNOWN.
            requestRefreshGridWithChanges(metricsLabel == null ? Label.UNKNOWN : metricsLabel);
            return this;
        }

        @NonNull
        @Override
        public GridState saveThenRefresh(@Nullable final Label metricsLabel)
        {
            return doSaveThenRefreshGridInEditMode(metricsLabel);
        }

        @NonNull
        @Override
        public GridState discardThenRefresh()
        {
            return doRefreshGridDiscardChanges();
        }

        @NonNull
        @Override
        public GridState dismissDropdownPicker()
        {
            setPickerState(PickerState.HIDE);
            return this;
        }

        @NonNull
        @Override
        public GridState touchOutsideContent()
        {
            return dismissDropdownPicker();
        }

        public final boolean isDropdown(@NonNull final GridSelection selection)
        {
            // The dropdown check uses the column info at the given selection's coordinates, so it
            // also works for the preselection.
            return isDropdownRequired(m_gridProvider.getColumnInfo(selection.x, selection.y));
        }
    }
}
