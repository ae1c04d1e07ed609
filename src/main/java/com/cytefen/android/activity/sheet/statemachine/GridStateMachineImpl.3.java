package com.cytefen.android.activity.sheet.statemachine;

import com.google.android.gms.vision.barcode.Barcode;
import com.cytefen.android.activity.row.RowEditorController;
import com.cytefen.android.activity.sheet.OnMessageChangeListener;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.framework.model.LocationData;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.util.ListenerSet;
import com.cytefen.android.util.LocalBitmap;
import com.cytefen.smsheet.ColumnType;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Event front end for the grid. Each event is forwarded to the current GridState, which returns
 * the state to move to, and setNextState applies it. Mutators below only record values and raise
 * "changed" flags; listeners hear about them once, at the end of the transition.
 */
public final class GridStateMachineImpl implements GridStateMachine {

    /**
     * Dispatches requests, such as showing a message, on behalf of the state machine.
     */
    public final GridRequestDispatcher m_gridRequestDispatcher;

    //-------------------------------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------------------------------

    /**
     * Current state of the state machine.
     */
    public GridState m_currentState = m_stateNotLoaded;

    /**
     * States recently visited, most recent last.
     */
    public final LinkedList<GridStateName> m_recentStates = new LinkedList<>(Collections.singletonList(m_stateNotLoaded.getName()));

    // Listener outputs from the state machine
    public final ListenerSet<GridStateMachine.GridActionHandler> m_gridActionHandlers = new ListenerSet<>();
    public final ListenerSet<GridStateMachine.GridStateMachineStateListener> m_stateMachineStateListeners = new ListenerSet<>();

    public GridStateMachine.OnEditBarStateChangeListener.EditBarState m_editBarState = GridStateMachine.OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_HIDDEN;

    // Stack trace of the last selection change
    public StackTraceElement[] m_lastSelectionAccess;

    // Last selections
    public GridSelection m_selection = GridSelection.forNoSelection();
    public GridSelection m_preselection = GridSelection.forNoSelection();
    public boolean m_selectionStateHasChanged;
    public boolean m_ensureSelectionVisible;
    public boolean m_ensurePreselectionVisible;
    public boolean m_ensureSelectionVisibleDelayed;

    // Last keyboard state
    public boolean m_keyboardStateHasChanged;

    // Last appbar state
    public GridStateMachine.OnAppbarStateChangeListener.AppbarState m_appbarState = GridStateMachine.OnAppbarStateChangeListener.AppbarState.NON_SCROLLABLE_HIDE;
    public boolean m_appBarStateHasChanged;

    // Last selection style
    public GridStateMachine.OnGridSelectionChangeListener.SelectionStyle m_selectionStyle;

    // Toolbar properties
    public GridStateMachine.OnToolbarStateChangeListener.ToolbarState m_toolbarState = GridStateMachine.OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR;
    public boolean m_toolbarStateHasChanged;

    // Last message requested
    public OnMessageChangeListener.GridMessage m_defaultMessage = OnMessageChangeListener.GridMessage.NO_MESSAGE;
    public boolean m_defaultMessageHasChanged;

    // Last picker state
    public GridStateMachine.OnPickerStateChangeListener.PickerState m_pickerState = GridStateMachine.OnPickerStateChangeListener.PickerState.HIDE;
    public boolean m_pickerStateHasChanged;

    // Edit mode at the time the picker state was last set
    public boolean m_pickerEditMode;

    // The number of cells we've successfully saved during our lifetime.
    public int     m_cellsChanged;

    //-------------------------------------------------------------------------------------------
    // Events
    //-------------------------------------------------------------------------------------------

    @Override
    public void valueChanged(String newValue) {
        setNextState(m_currentState.valueChanged(newValue));
    }

    @Override
    public void pasteClipboardText() {
        setNextState(m_currentState.pasteClipboardText());
    }

    @Override
    public void changeReverted() {
        setNextState(m_currentState.changeReverted());
    }

    @Override
    public void openKeyboard() {
        // When the edit bar offers no keyboard toggle, opening the keyboard is treated as a tap on
        // the selected cell.
        if (getEditBarState().shouldEnableKeyboardOpenCloseButton()) {
            setNextState(m_currentState.openKeyboard());
        } else {
            setNextState(m_currentState.tapGridCell(m_selection.x, m_selection.y));
        }
    }

    @Override
    public void closeKeyboard() {
        setNextState(m_currentState.closeKeyboard());
    }

    @Override
    public void dismissDropdownPicker() {
        setNextState(m_currentState.dismissDropdownPicker());
    }

    @Override
    public void retrySaveError() {
        setNextState(m_currentState.retrySaveError());
    }

    @Override
    public void cancelSaveError() {
        setNextState(m_currentState.cancelSaveError());
    }

    @Override
    public void allowInvalidData() {
        setNextState(m_currentState.allowInvalidData());
    }

    @Override
    public void editInvalidData() {
        setNextState(m_currentState.editInvalidData());
    }

    @Override
    public void cancelInvalidData() {
        setNextState(m_currentState.cancelInvalidData());
    }

    @Override
    public void insertRow(boolean aboveSelection, int rowIndex) {
        setNextState(m_currentState.insertRow(aboveSelection));
    }

    @Override
    public void promptForDeleteRow(int rowIndex) {
        setNextState(m_currentState.promptForDeleteRow());
    }

    @Override
    public void deleteRow(int rowIndex) {
        setNextState(m_currentState.deleteRow());
    }

    @Override
    public void indentRow(boolean isIndenting) {
        setNextState(m_currentState.indentRow(isIndenting));
    }

    @Override
    public void lockRow(boolean isLocking) {
        setNextState(m_currentState.lockRow(isLocking));
    }

    @Override
    public void updateColumn(int columnIndex, OnMessageChangeListener.GridMessage successMessage, GridStateMachine.ColumnUpdateCallback columnUpdateCallback) {
        setNextState(m_currentState.updateColumn(columnIndex, successMessage, columnUpdateCallback));
    }

    @Override
    public void cutRow() {
        setNextState(m_currentState.cutRow());
    }

    @Override
    public void pasteAboveSelectedRow() {
        setNextState(m_currentState.pasteAboveSelectedRow());
    }

    @Override
    public boolean prepareForExternalAction() {
        // Returns false while an edit is pending. The state is then asked to confirm save or
        // discard, and the caller must not start its action.
        final boolean isActionEnabled = !isEditRequested();
        if (isActionEnabled) {
            setNextState(m_currentState.prepareExternalAction());
        } else {
            setNextState(m_currentState.confirmSaveOrDiscard());
        }

        return isActionEnabled;
    }

    @Override
    public void showFilterDialog() {
        setNextState(m_currentState.showFilterDialog());
    }

    @Override
    public void onDataChanged() {
        setNextState(m_currentState.onDataChanged());
    }

    /**
     * A null next state means the current state does not handle Back. Returning false leaves Back
     * handling to the caller.
     */
    @Override
    public boolean onBackPressed() {
        GridState nextState = m_currentState.onBackPressed();
        if (nextState != null) {
            setNextState(nextState);
            return true;
        }

        return false;
    }

    @Override
    public boolean onHomePressed(final Runnable actionOnHome) {
        // As with Back, null means the state does not handle Home, and the caller proceeds on its
        // own.
        GridState nextState = m_currentState.onHomePressed(actionOnHome);
        if (nextState != null) {
            setNextState(nextState);
            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        setNextState(m_currentState.onPause());
    }

    @Override
    public void stopDraggingRows(GridSelection rowDropTarget) {
        setNextState(m_currentState.stopDraggingRows(rowDropTarget));
    }

    @Override
    public void longPressGridCell(int column, int row) {
        setNextState(m_currentState.longPressGridCell(column, row));
    }

    @Override
    public void longPressRowHeader(int row) {
        setNextState(m_currentState.longPressRowHeader(row));
    }

    @Override
    public void tapGridCell(int column, int row) {
        setNextState(m_currentState.tapGridCell(column, row));
    }

    @Override
    public void singleTapGridCellConfirmed(int column, int row) {
        setNextState(m_currentState.singleTapGridCellConfirmed(column, row));
    }

    @Override
    public void tapGridCellExpand(int column, int row) {
        setNextState(m_currentState.tapGridCellExpand(column, row));
    }

    @Override
    public void tapLink(int column, int row, CellHyperlink link) {
        setNextState(m_currentState.tapLink(column, row, link));
    }

    @Override
    public void tapGridCellBoolean(int column, int row) {
        setNextState(m_currentState.tapGridCellBoolean(column, row));
    }

    @Override
    public void tapDateButton() {
        // The date button is ignored unless the selected cell is a DATE or PROJECT_DATE cell.
        final ColumnType.CellType cellType = getSelectionCellType();
        if (!(cellType == ColumnType.CellType.DATE || cellType == ColumnType.CellType.PROJECT_DATE)) {
            return;
        }

        // The date picker opens only when the keyboard toggle is enabled and the cell is editable.
        // Otherwise this acts like tapping the selected cell.
        final boolean keyboardShown = getEditBarState().shouldEnableKeyboardOpenCloseButton();
        final boolean isEditable = isCellEditable(m_selection.x, m_selection.y);
        if (keyboardShown && isEditable) {
            setNextState(m_currentState.tapDateButton());
        } else {
            setNextState(m_currentState.tapGridCell(m_selection.x, m_selection.y));
        }
    }

    @Override
    public void datePickerCancelled() {
        setNextState(m_currentState.datePickerCancelled());
    }

    @Override
    public void tapColumnHeader(int column) {
        setNextState(m_currentState.tapColumnHeader(column));
    }

    @Override
    public void tapColumnHeader(int column, int hiddenColumn) {
        setNextState(m_currentState.tapColumnHeaderWithHidden(column, hiddenColumn));
    }

    @Override
    public void tapRowHeader(int row) {
        setNextState(m_currentState.tapRowHeader(row));
    }

    @Override
    public void tapAddNewRow(int column) {
        setNextState(m_currentState.tapAddNewRow(column));
    }

    @Override
    public void showRowEditor(boolean createNewRow,  Long existingRowId) {
        setNextState(m_currentState.showRowEditor(createNewRow, existingRowId));
    }

    @Override
    public void touchOutsideContent() {
        setNextState(m_currentState.touchOutsideContent());
    }

    @Override
    public void pressReturnKey() {
        setNextState(m_currentState.pressReturnKey());
    }

    @Override
    public void doubleTapGridCell(int column, int row) {
        setNextState(m_currentState.doubleTapGridCell(column, row));
    }

    @Override
    public void doubleTapGridCellBoolean(int column, int row) {
        setNextState(m_currentState.doubleTapGridCellBoolean(column, row));
    }

    @Override
    public void doubleTapColumnHeader(int column) {
        setNextState(m_currentState.doubleTapColumnHeader(column));
    }

    @Override
    public void selectRow(int row) {
        setNextState(m_currentState.selectRow(row));
    }

    @Override
    public void refreshGrid(boolean reinitSelection, Label label) {
        setNextState(m_currentState.refreshGrid(reinitSelection, label));
    }

    @Override
    public void remeasureGrid() {
        setNextState(m_currentState.remeasureGrid());
    }

    @Override
    public void onTextInputWhenDisabled() {
        setNextState(m_currentState.onTextInputWhenDisabled());
    }

    @Override
    public void onEditRowDismissed(RowEditorController.GridStatus.Value gridStatus, Long addedRowId) {
        setNextState(m_currentState.onEditRowDismissed(gridStatus, addedRowId));
    }

    public void saveThenRefresh(final Label label) {
        setNextState(m_currentState.saveThenRefresh(label));
    }

    public void saveThenAction(final Runnable postSaveAction) {
        setNextState(m_currentState.saveThenAction(postSaveAction));
    }

    public void discardThenRefresh() {
        setNextState(m_currentState.discardThenRefresh());
    }

    public void discardThenAction(final Runnable postDiscardAction) {
        setNextState(m_currentState.discardThenAction(postDiscardAction));
    }

    public void saveThenBack() {
        setNextState(m_currentState.saveThenExitGrid());
    }

    public void discardThenBack() {
        setNextState(m_currentState.discardThenExitGrid());
    }

    public void saveThenShowFilterDialog() { setNextState(m_currentState.saveThenShowFilterDialog()); }

    public void discardThenShowFilterDialog() { setNextState(m_currentState.discardThenShowFilterDialog()); }

    @Override
    public void save() {
        setNextState(m_currentState.save());
    }

    public void revert() {
        setNextState(m_currentState.revert());
    }

    @Override
    public void setImage(final GridStateMachine.GridImage image) {
        setNextState(m_currentState.setImage(image));
    }

    @Override
    public void setBarcode(final Barcode barcode) {
        setNextState(m_currentState.setBarcode(barcode));
    }

    @Override
    public void setLocation(final LocationData location) {
        setNextState(m_currentState.setLocation(location));
    }

    @Override
    public void takePhoto() {
        setNextState(m_currentState.takePhoto());
    }

    @Override
    public void selectImage() {
        setNextState(m_currentState.selectImage());
    }

    @Override
    public void scanBarcode() {
        setNextState(m_currentState.scanBarcode());
    }

    @Override
    public void selectLocation() {
        setNextState(m_currentState.selectLocation());
    }

    @Override
    public void editHyperlink() {
        setNextState(m_currentState.editHyperlink());
    }

    @Override
    public void cancelEditHyperlink() {
        setNextState(m_currentState.cancelEditHyperlink());
    }

    @Override
    public void cancelRequest() {
        setNextState(m_currentState.cancelExternalRequest());
    }

    @Override
    public void tapErrorBar() {
        setNextState(m_currentState.tapErrorBar());
    }

    @Override
    public void handleLoadComplete() {
        setNextState(m_currentState.handleLoadComplete());
    }

    @Override
    public void handleRefreshResponseOk() {
        setNextState(m_currentState.handleRefreshResponseOk());
    }

    @Override
    public void handleRefreshResponseFailure() {
        setNextState(m_currentState.handleRefreshResponseFailure());
    }

    @Override
    public void handleSaveResponse(GridStateMachine.SaveResultCode saveResult, String errorMessage) {
        // Only OK results are counted, and the count is incremented before the state handles the
        // response.
        if (saveResult == GridStateMachine.SaveResultCode.OK) {
            ++m_cellsChanged;
        }
        setNextState(m_currentState.handleSaveResponse(saveResult, errorMessage));
    }

    @Override
    public void handleColumnOperationResponseOk() {
        setNextState(m_currentState.handleColumnOperationResponseOk());
    }

    @Override
    public void handleColumnOperationResponseFailure() {
        setNextState(m_currentState.handleColumnOperationResponseFailure());
    }

    @Override
    public void handleRowOperationResponseOk() {
        setNextState(m_currentState.handleRowOperationResponseOk());
    }

    @Override
    public void handleRowOperationResponseFailure() {
        setNextState(m_currentState.handleRowOperationResponseFailure());
    }

    @Override
    public void handleEnterEditModeResponseOk() {
        Logger.v("EIG - GridStateMachineImpl.handleEnterEditModeResponseOk");
        setNextState(m_currentState.handleEnterEditModeResponseOk());
    }

    @Override
    public void handleEnterEditModeResponseFailure() {
        Logger.v("EIG - GridStateMachineImpl.handleEnterEditModeResponseFailure");
        setNextState(m_currentState.handleEnterEditModeResponseFailure());
    }

    @Override
    public void handleToggleBooleanResponseOk() {
        setNextState(m_currentState.handleToggleBooleanResponseOk());
    }

    @Override
    public void handleContactsPermissionsRequestResponse() {
        setNextState(m_currentState.handleContactsPermissionsRequestResponse());
    }

    @Override
    public void handleImageRequestResponseOk(LocalBitmap image) {
        setNextState(m_currentState.handleImageRequestResponseOk(image));
    }

    @Override
    public void handleImageRequestResponseFailure() {
        setNextState(m_currentState.handleImageRequestResponseFailure());
    }

    @Override
    public void syncGridUpdateState(GridViewModel.GridUpdateState gridUpdateState, OnMessageChangeListener.GridMessage message) {
        setNextState(m_currentState.syncGridUpdateState(gridUpdateState, message));
    }

    @Override
    public void exitEditMode() {
        setNextState(m_currentState.exitEditMode());
    }

    //-------------------------------------------------------------------------------------------
    // Implementation
    //-------------------------------------------------------------------------------------------

    public final void setNextState(GridState nextState) {
        // Compares by reference. A state that returns itself is not re-entered, but flagged
        // property changes are still notified below.
        if (nextState != m_currentState) {
            Logger.v("EIG - GridStateMachineImpl.setNextState: old state is " + m_currentState + ", new state is " + nextState);
            m_currentState = nextState;
            // Runs after m_currentState is reassigned because recordNewState reads the name from
            // it.
            recordNewState();
            m_currentState.enterState();
        } else {
            Logger.v("EIG - GridStateMachineImpl.setNextState: staying in state " + m_currentState);
        }

        // Runs on every event, even when the state stays the same, because the event handler may
        // have changed the selection, the toolbar or other properties through the mutators.
        notifyChangedProperties();

        m_stateMachineStateListeners.forEachListener(listener -> {
            listener.onStateChange();
        });
        // Comes after the state listeners, so properties flagged in this transition are notified
        // only once.
        clearChangedPropertyFlags();
    }

    public final void notifyChangedProperties() {
        if (m_selectionStateHasChanged) {
            notifySelectionChange();
        }
        if (m_keyboardStateHasChanged) {
            notifyKeyboardChange();
        }
        // A selection change also notifies the toolbar, even when the toolbar state itself did not
        // change.
        if (m_toolbarStateHasChanged || m_selectionStateHasChanged) {
            notifyToolbarChange();
        }
        if (m_defaultMessageHasChanged) {
            notifyDefaultMessageChange();
        }
        if (m_pickerStateHasChanged) {
            notifyPickerStateChange();
        }
        if (m_appBarStateHasChanged) {
            notifyAppbarChange();
        }
        // At most one scroll per transition. A delayed scroll to the selection wins over a
        // preselection scroll, which wins over a plain selection scroll.
        if (m_ensureSelectionVisibleDelayed) {
            // the keyboard was shown in this transition, so scroll to the
            // selection with a delay
            m_gridActionHandlers.forEachListener(handler -> handler.ensureSelectionVisible(m_selection, true));
        } else if (m_ensurePreselectionVisible) {
            m_gridActionHandlers.forEachListener(handler -> handler.ensureSelectionVisible(m_preselection, false));
        } else if (m_ensureSelectionVisible) {
            m_gridActionHandlers.forEachListener(handler -> handler.ensureSelectionVisible(m_selection, false));
        }
        // All three requests are reset whichever one ran, so a lower-priority request never
        // carries over to the next transition.
        m_ensureSelectionVisibleDelayed = false;
        m_ensurePreselectionVisible = false;
        m_ensureSelectionVisible = false;
   }

    /**
     * Keeps only the last three state names, oldest first. It starts with the not-loaded state's
     * name. After three transitions, say A, B, C, the list is [A, B, C]. Names are added only on a
     * real change, so neighbours differ, but a name can recur, as in A, B, A.
     */
    public final void recordNewState() {
        m_recentStates.add(m_currentState.getName());
        if (m_recentStates.size() > 3) {
            m_recentStates.remove(0);
        }
    }

    //-------------------------------------------------------------------------------------------
    // Mutators
    //-------------------------------------------------------------------------------------------
    // ----------------------------- Selection Style ----------------------------------

    public final void setSelectionStyle(final GridStateMachine.OnGridSelectionChangeListener.SelectionStyle selectionStyle) {
        // The style has no flag of its own. It is reported through the selection notification.
        m_selectionStateHasChanged = true;
        m_selectionStyle           = selectionStyle;
    }

    // ---------------------------------------- Selection ---------------------------------------------------------
    public final void setSelection(final GridSelection selectionNew) {
        // Scrolls only when a cell is actually selected. Clearing the selection never requests a
        // scroll.
        setSelectionDontScroll(selectionNew);
        if (m_selection.hasSelection()) {
            ensureSelectionVisible();
        }
    }

    /**
     * Captures the caller's stack on every assignment so the last selection change can be traced.
     * Thread.getStackTrace is relatively costly, so avoid calling this in tight loops.
     */
    public final void setSelectionAndRecordChange(final GridSelection newSelection) {
        m_selection = newSelection;
        m_lastSelectionAccess = Thread.currentThread().getStackTrace();
    }

    public final void setSelection(final int column, final int row) {
        setSelection(new GridSelection(column, row));
    }

    public final void setSelectionDontScroll(final GridSelection selectionNew) {
        // Compares coordinates before m_selection is replaced, so this detects a re-selection of
        // the same cell.
        if (m_selection.x == selectionNew.x && m_selection.y == selectionNew.y) {
            if (!isCellEditable(selectionNew.x, selectionNew.y)) {
                // reselecting a cell that can't be edited shows its message
                showMessageFromSelection();
            }
        }

        // The selection is flagged as changed even when the same cell is selected again.
        m_selectionStateHasChanged = true;
        setSelectionAndRecordChange(selectionNew);
        // Must come after the assignment. defaultMessageFromSelection takes no argument, so it
        // works from the stored selection.
        setDefaultMessage(defaultMessageFromSelection());
    }

    public final void showMessageFromSelection() {
        final OnMessageChangeListener.GridMessage message = temporaryMessageFromSelection();
        // The temporary message is shown only when there is one and the selection is visible. It
        // goes through the request dispatcher rather than being shown directly.
        if (message != OnMessageChangeListener.GridMessage.NO_MESSAGE && isVisibleGridSelection(m_selection)) {
            m_gridRequestDispatcher.dispatchRequest(() -> requestShowActiveMessageWithTimeout(message));
        }
    }

    public final void setSelectionDontScroll(final int column, final int row) {
        setSelectionDontScroll(new GridSelection(column, row));
    }

    // ------------------------------------ Preselection --------------------------------------------------------
    public final void setPreselection(final GridSelection preselectionNew) {
        // Mirrors setSelection. It scrolls to the preselection only if one exists.
        setPreselectionDontScroll(preselectionNew);
        if (m_preselection.hasSelection()) {
            ensurePreselectionVisible();
        }
    }

    public final void setPreselection(final int column, final int row) {
        setPreselection(new GridSelection(column, row));
    }

    /**
     * Flags a selection change without requesting a scroll.
     */
    public final void setPreselectionDontScroll(final GridSelection preselectionNew) {
        m_selectionStateHasChanged = true;
        m_preselection = preselectionNew;
    }

    public final void clearPreselection() {
        m_selectionStateHasChanged = true;
        m_preselection = GridSelection.forNoSelection();
    }

    // ----------------------------------- EditBar State ------------------------------------------------------

    public final void setEditBarState(final GridStateMachine.OnEditBarStateChangeListener.EditBarState editBarState) {
        // The delayed scroll is requested only when the keyboard goes from hidden to shown. Other
        // edit bar changes leave scrolling untouched.
        final boolean wasKeyboardShown = isKeyboardShown(m_editBarState);
        final boolean isKeyboardShown = isKeyboardShown(editBarState);
        if (!wasKeyboardShown && isKeyboardShown) {
            // if the keyboard visibility changed in this transition and we
            // need to scroll to the current selection, delay scrolling
            // to the cell so that we're guaranteed to see it
            ensureSelectionVisibleDelayed();
        }

        // The keyboard is reported as changed on every call, even when the state is the same.
        m_keyboardStateHasChanged = true;
        m_editBarState = editBarState;
    }

    // ----------------------------------- Toolbar State ------------------------------------------------------
    public final void setToolbarState(final GridStateMachine.OnToolbarStateChangeListener.ToolbarState toolbarState) {
        // Setting the current toolbar again does nothing: no flag and no scroll.
        if (toolbarState == m_toolbarState) {
            return;
        }

        // Scrolls to the selection when a toolbar appears and at least one of the old or new
        // toolbars is not a grid toolbar. Switching between two grid toolbars, or removing the
        // toolbar, does not scroll.
        if (toolbarState != GridStateMachine.OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR &&
                (!toolbarState.isGridToolbar() || !m_toolbarState.isGridToolbar())) {
            ensureSelectionVisible();
        }

        m_toolbarStateHasChanged = true;
        m_toolbarState = toolbarState;
    }

    // ----------------------------------- Appbar State ------------------------------------------------------
    public final void setAppbarState(final GridStateMachine.OnAppbarStateChangeListener.AppbarState appbarState) {
        // The appbar is flagged only when its value differs from the stored one.
        m_appBarStateHasChanged  = appbarState != m_appbarState;
        m_appbarState            = appbarState;
    }

    // ----------------------------------- Message ---------------------------------------------------------
    public final void setDefaultMessage(OnMessageChangeListener.GridMessage message) {
        // The message is flagged on every call, even when it is unchanged.
        m_defaultMessageHasChanged = true;
        m_defaultMessage = message;
    }

    // ----------------------------------- Picker state ------------------------------------------------------
    public final void setPickerState(final GridStateMachine.OnPickerStateChangeListener.PickerState pickerState) {
        // The picker is re-notified when either its state or the edit mode changes, so the same
        // picker state is reported again after entering or leaving edit mode.
        m_pickerStateHasChanged = pickerState != m_pickerState || m_pickerEditMode != isInEditMode();
        m_pickerState           = pickerState;
        // Snapshots the edit mode so the next call can detect a mode change.
        m_pickerEditMode        = isInEditMode();
    }

}
