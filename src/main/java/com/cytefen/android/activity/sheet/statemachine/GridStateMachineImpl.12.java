package com.cytefen.android.activity.sheet.statemachine;
import com.cytefen.android.activity.sheet.OnMessageChangeListener;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnAppbarStateChangeListener.AppbarState;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnEditBarStateChangeListener.EditBarState;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnPickerStateChangeListener.PickerState;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnToolbarStateChangeListener.ToolbarState;
import com.cytefen.android.framework.model.LocationData;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Label;

public final class GridStateMachineImpl implements GridStateMachine {

    public final GridRequestDispatcher m_gridRequestDispatcher;
    public final GridProvider m_gridProvider;
    /**
     * Unboxed wherever it is tested, so it must be non-null before any CellSaving state is
     * entered.
     */
    public final Boolean m_isContinuousSaveEnabled;

    // The current grid coordinates in which direct interactions might occur. Based on
    // whether we are in edit mode, the selection might mean the "currently selected
    // cell" or the "current editing cell".
    public GridSelection m_selection = GridSelection.forNoSelection();

    /**
     * This is a pending target for the selection. After an OK save the selection moves to it and
     * it is cleared; INVALID_DATA, INVALID_MIXEDCONTENT and FAILURE_PARSING only clear it.
     */
    public GridSelection m_preselection = GridSelection.forNoSelection();

    /**
     * Set only by the FAILURE and FAILURE_PARSING save results.
     */
    public String m_saveErrorMessage;

    public EditBarState m_editBarState = EditBarState.HIDDEN_FAB_HIDDEN;

    /**
     * All side-effect requests from the states are routed through this dispatcher rather than
     * called inline.
     */
    public interface GridRequestDispatcher {
        void dispatchRequest(Runnable runnable);
    }

    public class CellSelection extends GridState {

        /**
         * 0 means that no column id is stored.
         */
        public long m_selectedColumnId = 0L;

        @Override
        public boolean canSetImage() {
            return true;
        }

        @Override
        public boolean canUpdateSheet() {
            return true;
        }

        @Override
        public GridState setLocation(final LocationData locationData) {
            m_gridRequestDispatcher.dispatchRequest(() -> requestSetLocation(locationData));
            // The location request is dispatched before the state moves to saving immediately.
            return cellSelectionSavingImmediately();
        }

        @Override
        public GridState selectLocation() {
            CellSelection afterSaveState = new CellSelection();
            // After the location result is saved, the machine returns to plain cell selection.
            GridState resultState = new WaitingForExternalResult(GridStateName.WAITING_FOR_LOCATION_CELL_SELECTION, afterSaveState);
            return new EnteringEditMode(false,
                resultState, ToolbarState.NO_TOOLBAR,
                // Runs once edit mode has been entered.
                () -> m_gridRequestDispatcher.dispatchRequest(() -> requestSelectLocation()));
        }


        @Override
        public GridState scanBarcode() {
            CellSelection afterSaveState = new CellSelection();
            GridState resultState = new WaitingForExternalResult(GridStateName.WAITING_FOR_BARCODE_CELL_SELECTION, afterSaveState);
            return new EnteringEditMode(false,
                    resultState, ToolbarState.NO_TOOLBAR,
                    // Runs once edit mode has been entered.
                    () -> m_gridRequestDispatcher.dispatchRequest(() -> requestScanBarcode()));
        }

        @Override
        public GridState takePhoto() {
            return doPickImage(true, false, false);
        }

        @Override
        public GridState selectImage() {
            return doPickImage(false, false, false);
        }

        @Override
        public GridState onDataChanged() {
            // The selection is cleared and the edit bar hidden once the data change leaves the
            // selected cell out of view.
            if (!isVisibleGridSelection(m_selection)) {
                setSelection(GridSelection.forNoSelection());
                setEditBarState(EditBarState.HIDDEN_FAB_HIDDEN);
            }
            return this;
        }

        @Override
        public GridState editHyperlink() {
            // This runnable does nothing; it is passed to ValidateInput for validated columns and
            // run directly for the others.
            Runnable runnableInValidInput = () -> {};
            GridProvider.ColumnInfo columnInfo = m_gridProvider.getColumnInfo(getSelectionColumn(), getSelectionRow());
            GridState gridMachine = new EnteringEditMode(
                false, new CellSelectionWithEditHyperlink(), null,
                () -> m_gridRequestDispatcher.dispatchRequest(() -> requestEditHyperlink())
            );

            // Validated columns go through ValidateInput first, with CellSelection as the
            // alternative to entering hyperlink editing.
            if (columnInfo.isValidated()) {
                return new ValidateInput(
                    runnableInValidInput, gridMachine, new CellSelection()
                );
            }
            runnableInValidInput.run();
            return gridMachine;
        }

        /**
         * Selects the column with the stored id, if that column is visible.
         *
         * @return true if the column selection was restored.
         */
        public final boolean restoreColumnSelectionFromId() {
            // An id of 0 means no column is stored. A result of -1 means the column is not
            // visible, and the selection is left unchanged.
            if (m_selectedColumnId != 0) {
                final int columnIndex = m_gridProvider.getColumnIndexFromIdIfVisible(m_selectedColumnId);
                if (columnIndex != -1) {
                    // Column selection uses row 0.
                    GridSelection selection = new GridSelection(columnIndex, 0);
                    setSelection(selection);
                    return true;
                }
            }
            return false;
        }
    }

    public final class RefreshingInvalidResponse extends RefreshingBase {
        public RefreshingInvalidResponse() {
            super(false, RefreshingReason.RESPONSE_INVALID, true, false);
        }
    }

    public final class RefreshingRowNotFound extends RefreshingBase {
        public RefreshingRowNotFound() {
            super(false, RefreshingReason.ROW_NOT_FOUND, true, false);
        }
    }


        /**
         * This state holds while a save request is outstanding; handleSaveResponse picks the next
         * state from the result code.
         */
        public final class CellSaving extends GridState {

        public final Label m_label;
        public final boolean m_isInEditMode;
        public final boolean m_isSavingImmediately;
        public final GridState m_nextStateSuccess;
        public final GridStateName m_stateName;
        public final Runnable m_dispatchOnComplete;
        public final boolean m_allowInvalid;

        public CellSaving(GridStateName stateName, boolean allowInvalid, Label label) {
            // By default a successful save re-enters edit mode on a CellEdit state.
            this(stateName, allowInvalid, new EnteringEditMode(true, new CellEdit()), label);
        }

        public CellSaving(GridStateName stateName, boolean allowInvalid, Label label,
                           Runnable dispatchOnComplete) {
            // Like the constructor above, but with a callback dispatched after an OK save.
            this(stateName, allowInvalid, new EnteringEditMode(true, new CellEdit()), label,
                dispatchOnComplete, true, false);
        }

        public CellSaving(GridStateName stateName, boolean allowInvalid, GridState resultState, Label label) {
            this(stateName, allowInvalid, resultState, label, true);
        }

        public CellSaving(GridStateName stateName, boolean allowInvalid, GridState resultState, Label label, boolean isInEditMode) {
            this(stateName, allowInvalid, resultState, label, null, isInEditMode, false);
        }

        public CellSaving(GridStateName stateName, boolean allowInvalid, GridState nextStateSuccess, Label label,
                           Runnable dispatchOnComplete, boolean isInEditMode, boolean isSavingImmediately) {
            this.m_stateName = stateName;
            this.m_allowInvalid = allowInvalid;
            this.m_nextStateSuccess = nextStateSuccess;
            this.m_label = label;
            this.m_dispatchOnComplete = dispatchOnComplete;
            this.m_isInEditMode = isInEditMode;
            this.m_isSavingImmediately = isSavingImmediately;
        }

        @Override
        public GridStateName getName() {
            return m_stateName;
        }

        @Override
        public void enterState() {
            // The SAVING selection style and message appear only when continuous save is off,
            // since with continuous save on every change saves.
            if (!m_isContinuousSaveEnabled) {
                setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.SAVING);
            }
            setEditBarState(m_isInEditMode
                    ? EditBarState.DISABLED_FAB_DISABLED
                    : EditBarState.HIDDEN_FAB_DISABLED);
            setPickerState(PickerState.HIDE);
            if (m_isInEditMode) {
                // Keyboard visibility follows from the edit bar state. While the keyboard is
                // shown, the appbar is hidden and no toolbar is shown.
                boolean keyboardShown = isKeyboardShown(m_editBarState);
                setAppbarState(keyboardShown ? AppbarState.NON_SCROLLABLE_HIDE : AppbarState.SCROLLABLE_SHOW);
                setToolbarState(keyboardShown ? ToolbarState.NO_TOOLBAR : ToolbarState.GRID_TOOLBAR_NONINTERACTIVE);
            } else {
                setToolbarState(
                        m_isSavingImmediately
                                ? ToolbarState.GRID_TOOLBAR_NONINTERACTIVE
                                : ToolbarState.NO_TOOLBAR
                );
            }

            if (!m_isContinuousSaveEnabled) {
                m_gridRequestDispatcher.dispatchRequest(() -> requestShowActiveMessage(OnMessageChangeListener.GridMessage.SAVING));
            }
            // Computed once here so that the save request is told whether edit mode follows a
            // successful save.
            final boolean nextIsEnteringEditMode = m_nextStateSuccess instanceof EnteringEditMode;
            // allowInvalid decides which save request is dispatched.
            if (m_allowInvalid) {
                m_gridRequestDispatcher.dispatchRequest((() -> requestSaveAllowInvalidData(m_label, nextIsEnteringEditMode)));
            } else {
                m_gridRequestDispatcher.dispatchRequest((() -> requestSave(m_label, nextIsEnteringEditMode)));
            }
        }

        @Override
        public GridState handleSaveResponse(SaveResultCode saveResult, String errorMessage) {

            switch (saveResult) {
                case OK:
                    Logger.v("EIG - GridStateMachineImpl.CellSaving.handleSaveResponse - OK");
                    if (!m_isContinuousSaveEnabled) {
                        m_gridRequestDispatcher.dispatchRequest(() -> requestShowActiveMessageWithTimeout(OnMessageChangeListener.GridMessage.SAVED));
                    }

                    if (m_dispatchOnComplete != null) {
                        m_gridRequestDispatcher.dispatchRequest(m_dispatchOnComplete);
                    }

                    // If there is a pending preselection, move the selection to it.
                    if (m_preselection.hasSelection()) {
                        setSelectionDontScroll(m_preselection.x, m_preselection.y);
                        clearPreselection();
                    }
                    // If we were editing, return to full cell selection.
                    else if (m_isInEditMode) {
                        // Reached only when there is no preselection, so in edit mode
                        // m_nextStateSuccess is never used.
                        return new CellSelection();
                    }
                    return m_nextStateSuccess;
                case FAILURE_PARSING:
                    Logger.v("EIG - GridStateMachineImpl.CellSaving.handleSaveResponse - FAILURE PARSING");
                    m_saveErrorMessage = errorMessage;

                    m_gridRequestDispatcher.dispatchRequest((() -> requestDismissActiveMessageImmediately()));
                    // Re-applies the current coordinates so that the cell stays selected after the
                    // failed save.
                    setSelection(m_selection.x, m_selection.y);
                    clearPreselection();
                    // A response that cannot be parsed drops the edit and refreshes rather than
                    // offering a retry.
                    requestExitEditMode();
                    return new RefreshingInvalidResponse();
                case FAILURE:
                    Logger.v("EIG - GridStateMachineImpl.CellSaving.handleSaveResponse - FAILURE");
                    m_saveErrorMessage = errorMessage;
                    m_gridRequestDispatcher.dispatchRequest((() -> requestDismissActiveMessageImmediately()));
                    setSelection(m_selection.x, m_selection.y);
                    // Unlike the other failures, the preselection is kept, and the error state
                    // depends on whether editing was in progress.
                    return (m_isInEditMode) ? new CellEditSaveError(m_label) : new CellSelectionSaveError(m_label);
                case OBJECT_NOT_FOUND:
                    // The selection and m_saveErrorMessage are left untouched here; the sheet is
                    // refreshed instead.
                    m_gridRequestDispatcher.dispatchRequest((() -> requestDismissActiveMessageImmediately()));
                    return new RefreshingRowNotFound();
                case INVALID_DATA:
                    // Dismiss the active message, if present.
                    m_gridRequestDispatcher.dispatchRequest((() -> requestDismissActiveMessageImmediately()));
                    // Reset the selection.
                    setSelection(m_selection.x, m_selection.y);
                    clearPreselection();

                    // The label, the edit mode and the completion callback carry forward into the
                    // validation error state.
                    return new CellDataValidationError(m_label, false, m_isInEditMode, m_dispatchOnComplete);

                case INVALID_MIXEDCONTENT:
                    // Dismiss the active message, if present.
                    m_gridRequestDispatcher.dispatchRequest((() -> requestDismissActiveMessageImmediately()));
                    // Reset the selection.
                    setSelection(m_selection.x, m_selection.y);
                    clearPreselection();

                    return new CellDataValidationError(m_label, true, m_isInEditMode, m_dispatchOnComplete);

                default:
                    Logger.w("EIG - GridStateMachineImpl.CellSaving.handleSaveResponse - unexpected save result code " + saveResult);
                    // An unknown result code keeps this saving state, so the machine waits for
                    // another save response.
                    return this;
            }
        }
    }
}
