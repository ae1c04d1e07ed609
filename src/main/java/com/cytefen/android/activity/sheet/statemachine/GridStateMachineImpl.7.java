package com.cytefen.android.activity.sheet.statemachine;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.vision.barcode.Barcode;
import com.cytefen.android.activity.row.RowEditorController;
import com.cytefen.android.activity.sheet.OnMessageChangeListener;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnEditBarStateChangeListener.EditBarState;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnGridSelectionChangeListener.SelectionStyle;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnToolbarStateChangeListener.ToolbarState;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.framework.model.LocationData;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.util.LocalBitmap;

/**
 * Implementation of {@link GridStateMachine}.
 * <p>
 * Represents all the logic associated with managing the interactions in a grid.
 * <p>
 * The definition as to which actions are available to the user at which times rests on the
 * {@link GridState} classes defined below. These are the possible actions:
 * <ul>
 * <li>single tap on cell
 * <li>double tap on cell
 * <li>choose new cell selection edges (via cell, row, column or all selections)
 * <li>calls to grid actions (cut, paste, etc)
 * <li>interactions with toolbar
 * </ul>
 * <p>
 * The GridState objects themselves take the various actions, provide feedback to the UI or the
 * caller via listeners, update the grid state and choose the next grid state when the action is
 * complete.
 */
public final class GridStateMachineImpl implements GridStateMachine {
    /**
     * This is held until the first load completion and then consumed by NotLoaded.
     */
    public Bundle m_previousInstanceState;
    /**
     * The machine starts with no selection. It gets one only after the grid has loaded.
     */
    public GridSelection m_selection = GridSelection.forNoSelection();
    public EditBarState m_editBarState = EditBarState.HIDDEN_FAB_HIDDEN;
    public final GridStateMachine.GridProvider m_gridProvider;
    public final GridRequestDispatcher m_gridRequestDispatcher;

    /**
     * Runs the requests issued by the grid states.
     */
    public interface GridRequestDispatcher {
        void dispatchRequest(@NonNull Runnable runnable);
    }

    /**
     * State machine states.
     */
    public enum GridStateName {
        NOT_LOADED,
        REFRESHING,
        ENTERING_EDIT_MODE,
        ENTERING_EDIT_MODE_FOR_DROPDOWN_PICKER,
        DELAYED_BACK,

        // CELL_EDIT*
        CELL_EDIT,
        CELL_EDIT_WITH_DATE_PICKER,
        CELL_EDIT_DIRTY_WITH_DATE_PICKER,
        CELL_EDIT_WITH_DROPDOWN_PICKER,
        CELL_EDIT_DIRTY,
        CELL_EDIT_SAVING,
        CELL_EDIT_SAVING_THEN_BOOLEAN_EDIT,
        CELL_EDIT_SAVING_ALLOW_INVALID,
        CELL_EDIT_SAVE_ERROR,
        CELL_EDIT_DATA_VALIDATION_ERROR,

        CELL_SELECTION_SAVING_ALLOW_INVALID,
        CELL_SELECTION_DATA_VALIDATION_ERROR,

        DELETING_ROW_FROM_TOOLBAR,
        INDENTING_ROW,
        OUTDENTING_ROW,

        // CELL_SELECTION*
        CELL_SELECTION,
        CELL_SELECTION_DIRTY,
        CELL_SELECTION_SAVING,
        CELL_SELECTION_SAVE_ERROR,
        NO_VISIBLE_CONTENT_ADDING_ROW,
        CELL_EDIT_ADDING_ROW,
        CELL_SELECTION_ADDING_ROW,
        CELL_SELECTION_EXPANDING_ROW,
        COLUMN_SELECTION_ADDING_ROW,
        ROW_SELECTION_ADDING_ROW,

        CELL_SELECTION_WITH_DATE_PICKER,
        CELL_SELECTION_DIRTY_WITH_DATE_PICKER,
        CELL_SELECTION_WITH_DROPDOWN_PICKER,
        CELL_SELECTION_WITH_EDIT_HYPERLINK,
        CELL_SELECTION_DIRTY_WITH_DROPDOWN_PICKER,

        COLUMN_UPDATING,

        ROW_SELECTION_CUT_PROMPT,
        ROW_SELECTION_PASTE_BUTTON,
        ROW_SELECTION_MOVING_ROW,
        DRAGGING_ROW,
        EXTERNAL_UPDATING,

        // Waiting for barcode, location or image input
        WAITING_FOR_BARCODE_CELL_SELECTION,
        WAITING_FOR_LOCATION_CELL_SELECTION,
        WAITING_FOR_BARCODE_CELL_EDIT,
        WAITING_FOR_LOCATION_CELL_EDIT,
        WAITING_FOR_BARCODE_CELL_EDIT_DIRTY,
        WAITING_FOR_LOCATION_CELL_EDIT_DIRTY,
        WAITING_FOR_IMAGE_CELL_SELECTION,
        WAITING_FOR_IMAGE_CELL_SELECTION_WITH_DROPDOWN_PICKER,
        WAITING_FOR_IMAGE_FROM_CELL_EDIT,
        WAITING_FOR_IMAGE_FROM_CELL_EDIT_DIRTY,
        WAITING_FOR_IMAGE_FROM_CELL_EDIT_WITH_DROPDOWN_PICKER,
        WAITING_FOR_IMAGE_FROM_CELL_EDIT_DIRTY_WITH_DROPDOWN_PICKER,

        // Editing states
        INSERTING_ROW_ABOVE,
        INSERTING_ROW_BELOW,
        INSERTING_ROW_ABOVE_FROM_ROW_TOOLBAR,
        INSERTING_ROW_BELOW_FROM_ROW_TOOLBAR,

        LOCKING_COLUMN,
        LOCKING_ROW,
        UNLOCKING_COLUMN,
        UNLOCKING_ROW,
        EDITING_ROW,

        VALIDATE_INPUT,
    }

    public enum RefreshingReason {
        DEFAULT,
        ROW_NOT_FOUND,
        RESPONSE_INVALID,
    }

    /**
     * State for when refreshing occurs while already visible (pull to refresh, etc.)
     */
    public final class Refreshing extends RefreshingBase {
        /**
         * This state uses the DEFAULT refreshing reason.
         */
        public Refreshing() {
            super(false, RefreshingReason.DEFAULT, true, false);
        }
    }

    /**
     * State before the grid has been loaded.
     */
    public final class NotLoaded extends GridState {
        public NotLoaded() {
        }

        @Override
        public GridStateName getName() {
            return GridStateName.NOT_LOADED;
        }

        @Override
        public void enterState() {
            // Before loading, every control is reset to hidden so nothing can be acted on until
            // handleLoadComplete runs.
            setSelectionStyle(SelectionStyle.NORMAL);
            setEditBarState(EditBarState.HIDDEN_FAB_HIDDEN);
            setToolbarState(ToolbarState.NO_TOOLBAR);
        }

        @Override
        public GridState handleLoadComplete() {
            // A saved instance state takes priority over the default selection. It is cleared
            // after one use, so a later load completion starts from the first visible cell instead
            // of restoring the same state again.
            if (m_previousInstanceState != null) {
                GridState state = restoreInstanceState(m_previousInstanceState);
                m_previousInstanceState = null;
                return state;
            }
            // With zero visible rows there is no cell to select, so the selection is cleared. The
            // result is still CellSelection, which therefore has to cope with an empty selection.
            if (m_gridProvider.getVisibleRowCount() == 0) {
                setSelection(GridSelection.forNoSelection());
            } else {
                setSelection(m_gridProvider.getFirstVisibleColumnIndex(), m_gridProvider.getFirstVisibleRowIndex());
            }
            return new CellSelection();
        }
    }

    public final class ExternalUpdating extends GridState {
        /**
         * This is the state to move to once the update finishes, whether or not a message is
         * shown.
         */
        public final GridState m_nextStateSuccess;
        @Nullable public final OnMessageChangeListener.GridMessage m_stateUpdateMessage;
        public final SavedSelection m_savedSelection;

        public ExternalUpdating(GridState nextStateSuccess, @Nullable OnMessageChangeListener.GridMessage stateUpdateMessage) {
            m_nextStateSuccess = nextStateSuccess;
            m_stateUpdateMessage = stateUpdateMessage;
            // This only allocates the holder. The ids are captured later, in enterState.
            m_savedSelection = new SavedSelection();
        }

        @Override
        public GridStateName getName() {
            return GridStateName.EXTERNAL_UPDATING;
        }

        @Override
        public void enterState() {
            // The selection is saved as ids when the update starts, not as indexes. Rows may be
            // added, removed or reordered while updating, and the ids are mapped back to positions
            // once the update ends.
            m_savedSelection.saveSelectionIds();
            setSelectionStyle(SelectionStyle.UPDATING);
            // While the edit bar is visible the toolbar is hidden entirely. Otherwise a
            // non-interactive toolbar is shown only when a cell is selected.
            if (m_editBarState.shouldShowEditBar()) {
                setToolbarState(ToolbarState.NO_TOOLBAR);
            } else {
                setToolbarState(m_selection.hasSelection() ?
                        ToolbarState.GRID_TOOLBAR_NONINTERACTIVE :
                        ToolbarState.NO_TOOLBAR);
            }
            // The edit bar keeps its current visibility but switches to its disabled variant, so
            // its layout does not jump during the update.
            setEditBarState(m_editBarState.getDisabledState());

            if (m_stateUpdateMessage != null) {
                requestShowActiveMessage(m_stateUpdateMessage);
            }
        }

        @Override
        public GridState syncGridUpdateState(GridViewModel.GridUpdateState currentUpdateState,
                                             OnMessageChangeListener.GridMessage stateUpdateMessage) {
            // Any update state other than UPDATING ends the external update. UPDATING keeps the
            // machine here by returning this, so repeated syncs during the update are no-ops.
            if (currentUpdateState != GridViewModel.GridUpdateState.UPDATING) {
                // The selection must be restored before handing over to the next state, so that
                // the next state sees the same logical cell as before the update.
                m_savedSelection.restoreSelectionFromIds(false);

                // A final message from the update is shown with a timeout. Without one, the
                // message shown on entry is dismissed at once, so it never stays on screen after
                // the update.
                if (stateUpdateMessage != null) {
                    requestShowActiveMessageWithTimeout(stateUpdateMessage);
                } else {
                    requestDismissActiveMessageImmediately();
                }

                // This is the same instance that was passed to the constructor, not a fresh state.
                // Any fields it holds are those it had when this state was created.
                return m_nextStateSuccess;
            } else {
                return this;
            }
        }
    }

    /** State while a row expansion request is pending. */
    public class ExpandRow extends GridState {
        /**
         * The name is supplied by the caller, so this one class can report whichever expanding-row
         * state the caller chooses.
         */
        public final GridStateName m_stateName;
        public final GridState m_nextStateFailure;  // state to return to when the expansion fails

        public ExpandRow(GridStateName stateName, GridState nextStateFailure) {
            m_stateName = stateName;
            m_nextStateFailure = nextStateFailure;
        }

        @Override
        public GridStateName getName() {
            return m_stateName;
        }

        @Override
        public void enterState() {
            setSelectionStyle(SelectionStyle.BUSY);
            // With the edit bar visible no toolbar is shown. Otherwise the grid toolbar stays
            // visible but cannot be used while the request is pending.
            setToolbarState(m_editBarState.shouldShowEditBar() ?
                    ToolbarState.NO_TOOLBAR :
                    ToolbarState.GRID_TOOLBAR_NONINTERACTIVE);

            // The two requests are dispatched in this order, so the saving message is queued
            // before the expand request. m_selection.y is read when the runnable runs, not when
            // this state is entered.
            m_gridRequestDispatcher.dispatchRequest(() -> requestShowActiveMessage(OnMessageChangeListener.GridMessage.SAVING));
            m_gridRequestDispatcher.dispatchRequest(() -> requestExpandRow(m_selection.y));
        }

        @Override
        public GridState handleRowOperationResponseOk() {
            m_gridRequestDispatcher.dispatchRequest(() -> requestShowActiveMessageWithTimeout(OnMessageChangeListener.GridMessage.SAVED));
            // Success always leads to a new CellSelection, whatever state name this instance
            // reported.
            return new CellSelection();
        }

        @Override
        public GridState handleRowOperationResponseFailure() {
            m_gridRequestDispatcher.dispatchRequest(() -> requestDismissActiveMessageImmediately());
            // Failure returns the state supplied by the caller instead of building a new one.
            return m_nextStateFailure;
        }
    }

    /**
     * abstract base class for all grid states.  These are the states needing handling of user
     * input.
     * <p>
     * Default implementations do nothing (they return 'this'), allowing States to choose only the
     * events they need to respond to.
     */
    public abstract class GridState {
        public abstract void enterState();

        public GridState handleLoadComplete() {
            return this;
        }

        public abstract GridStateName getName();

        public GridState refreshGrid(boolean reinitializeSelection, @Nullable Label column) {
            return this;
        }

        public GridState save() {
            return this;
        }

        public GridState handleSaveResponse(SaveResultCode responseCode, @NonNull String detailedResponseMessage) {
            return this;
        }

        /**
         * All event handlers below default to returning this, meaning no transition. A state that
         * returns a different instance hands control to that state.
         */
        public GridState indentRow(boolean isSubLevel) {
            return this;
        }

        public GridState insertRow(boolean abovePivot) {
            return this;
        }

        public GridState cutRow() {
            return this;
        }

        /**
         * Paste the clipboard.
         */
        public GridState pasteClipboardText() {
            return this;
        }

        public GridState deleteRow() {
            return this;
        }

        public GridState lockRow(boolean lock) {
            return this;
        }

        public GridState promptForDeleteRow() {
            return this;
        }

        public GridState confirmSaveOrDiscard() {
            return this;
        }

        public GridState saveThenExitGrid() {
            return this;
        }

        public GridState saveThenAction(Runnable action) {
            return this;
        }

        public GridState discardThenAction(Runnable action) {
            return this;
        }

        public GridState remeasureGrid() {
            return this;
        }

        public GridState changeReverted() {
            return this;
        }

        public GridState syncGridUpdateState(GridViewModel.GridUpdateState gridUpdateState, @Nullable OnMessageChangeListener.GridMessage stateUpdateMessage) {
            return this;
        }

        public GridState onEditRowDismissed(@NonNull RowEditorController.GridStatus.Value value, Long rowId) {
            return this;
        }

        public GridState showRowEditor(boolean createNew, @Nullable Long rowId) {
            return this;
        }

        public GridState closeKeyboard() {
            return this;
        }

        public GridState discardThenExitGrid() {
            return this;
        }

        public GridState saveThenRefresh(Label column) {
            return this;
        }

        public GridState discardThenRefresh() {
            return this;
        }

        public GridState showFilterDialog() {
            // Unlike most defaults, this one acts: it asks for the filter dialog and passes
            // whether editing is requested, while staying in the current state. States that have
            // unsaved edits override it.
            requestShowFilterDialog(isEditRequested());
            return this;
        }

        public GridState saveThenShowFilterDialog() {
            return this;
        }

        public GridState discardThenShowFilterDialog() {
            return this;
        }

        public GridState selectRow(int rowIndex) {
            return this;
        }

        public GridState cancelExternalRequest() {
            return this;
        }

        public GridState revert() {
            return this;
        }

        /**
         * This defaults to false, so a state must override it before an image can be set.
         */
        public boolean canSetImage() {
            return false;
        }

        /**
         * This defaults to false, so a state must override it before it can update the sheet.
         */
        public boolean canUpdateSheet() {
            return false;
        }

        public GridState prepareExternalAction() {
            return this;
        }

        public GridState cancelSaveError() {
            return this;
        }

        public GridState retrySaveError() {
            return this;
        }

        public GridState allowInvalidData() {
            return this;
        }

        public GridState cancelInvalidData() {
            return this;
        }

        public GridState editInvalidData() {
            return this;
        }

        public GridState touchOutsideContent() {
            return this;
        }

        public GridState onDataChanged() {
            return this;
        }

        public GridState tapErrorBar() {
            return this;
        }

        /**
         * Returns the state to go back to, or null to let the activity handle the back.
         */
        public GridState onBackPressed() {
            return null;
        }

        /**
         * By default the home action is ignored and home is treated exactly like back. A null
         * result therefore also leaves home handling to the activity.
         */
        public GridState onHomePressed(Runnable homeAction) {
            return onBackPressed();
        }

        public GridState longPressGridCell(int columnIndex, int rowIndex) {
            return this;
        }

        public GridState longPressRowHeader(int rowIndex) {
            return this;
        }

        public GridState doubleTapGridCell(int columnIndex, int rowIndex) {
            return this;
        }

        public GridState singleTapGridCellConfirmed(int columnIndex, int rowIndex) {
            return this;
        }

        public GridState doubleTapColumnHeader(int columnIndex) {
            return this;
        }

        public GridState tapAddNewRow(int columnIndex) {
            return this;
        }

        public GridState tapColumnHeader(int columnIndex) {
            return this;
        }

        public GridState tapColumnHeaderWithHidden(int columnIndex, int autoScroll) {
            return this;
        }

        public GridState tapRowHeader(int rowIndex) {
            return this;
        }

        /**
         * A link in a cell was tapped; by default handled like a tap on the cell.
         */
        public GridState tapLink(int columnIndex, int rowIndex, CellHyperlink hyperlink) {
            return tapGridCell(columnIndex, rowIndex);
        }

        public GridState tapGridCell(int columnIndex, int rowIndex) {
            return this;
        }

        public GridState tapGridCellExpand(int columnIndex, int rowIndex) {
            return this;
        }

        public GridState tapGridCellBoolean(int columnIndex, int rowIndex) {
            return this;
        }

        public GridState doubleTapGridCellBoolean(int columnIndex, int rowIndex) {
            return this;
        }

        public GridState handleToggleBooleanResponseOk() {
            return this;
        }

        public GridState exitEditMode() {
            return this;
        }

        public GridState openKeyboard() {
            return this;
        }

        public GridState onTextInputWhenDisabled() {
            return this;
        }

        public GridState handleRowOperationResponseOk() {
            return this;
        }

        public GridState handleRowOperationResponseFailure() {
            return this;
        }

        public GridState stopDraggingRows(GridSelection dropTarget) {
            return this;
        }

        public GridState pressReturnKey() {
            return this;
        }

        public GridState datePickerCancelled() {
            return this;
        }

        public GridState setLocation(@NonNull LocationData location) {
            return this;
        }

        public GridState setBarcode(Barcode barcode) {
            return this;
        }

        public GridState selectImage() {
            return this;
        }

        public GridState takePhoto() {
            return this;
        }

        public GridState setImage(GridImage gridImage) {
            return this;
        }

        public GridState selectLocation() {
            return this;
        }

        public GridState scanBarcode() {
            return this;
        }

        public GridState editHyperlink() {
            return this;
        }

        public GridState cancelEditHyperlink() {
            return this;
        }

        public GridState dismissDropdownPicker() {
            return this;
        }

        public GridState valueChanged(String value) {
            return this;
        }

        public GridState handleImageRequestResponseOk(LocalBitmap data) {
            return this;
        }

        public GridState handleImageRequestResponseFailure() {
            return this;
        }

        public GridState pasteAboveSelectedRow() {
            return this;
        }

        public GridState handleColumnOperationResponseOk() {
            return this;
        }

        public GridState handleColumnOperationResponseFailure() {
            return this;
        }

        public GridState handleEnterEditModeResponseOk() {
            return this;
        }

        public GridState handleEnterEditModeResponseFailure() {
            return this;
        }

        public GridState handleRefreshResponseOk() {
            return this;
        }

        public GridState handleRefreshResponseFailure() {
            return this;
        }

        public GridState onPause() {
            return this;
        }

        public GridState updateColumn(int columnIndex, OnMessageChangeListener.GridMessage activeMessage, ColumnUpdateCallback columnUpdateCallback) {
            return this;
        }

        public GridState handleContactsPermissionsRequestResponse() {
            return this;
        }

        public GridState tapDateButton() {
            return this;
        }
    }
}
