package com.cytefen.android.activity.sheet.statemachine;

import com.google.android.gms.vision.barcode.Barcode;
import com.cytefen.android.activity.sheet.OnMessageChangeListener;
import com.cytefen.android.framework.model.LocationData;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.util.ListenerSet;
import com.cytefen.android.util.LocalBitmap;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Grid state machine that holds the current state, the selection and the edit bar, toolbar,
 * picker, app bar and message properties, and relays action requests to every registered listener.
 * Each property has a "HasChanged" flag so that listeners are told only when a flag is raised.
 */
public final class GridStateMachineImpl implements GridStateMachine {

    /**
     * Every request method iterates these sets, so each registered listener or handler receives
     * every call.
     */
    public final ListenerSet<OnGridSelectionChangeListener> m_selectionChangeListeners = new ListenerSet<>();
    public final ListenerSet<OnEditBarStateChangeListener> m_keyboardStateListeners = new ListenerSet<>();
    public final ListenerSet<OnToolbarStateChangeListener> m_toolbarStateListeners = new ListenerSet<>();
    public final ListenerSet<OnMessageChangeListener> m_messageListeners = new ListenerSet<>();
    public final ListenerSet<GridActionHandler> m_gridActionHandlers = new ListenerSet<>();
    public final ListenerSet<GridStateMachineStateListener> m_stateMachineStateListeners = new ListenerSet<>();
    public final ListenerSet<OnPickerStateChangeListener> m_pickerStateHandlers = new ListenerSet<>();
    public final ListenerSet<OnAppbarStateChangeListener> m_appBarStateListeners = new ListenerSet<>();

    public GridState m_currentState = m_stateNotLoaded;

    /**
     * Starts with one entry, the name of the not-loaded state, so the recent-state list printed in
     * debug info is never empty.
     */
    public final LinkedList<GridStateName> m_recentStates = new LinkedList<>(Collections.singletonList(m_stateNotLoaded.getName()));

    /**
     * The "Prev" fields hold the values sent in the last selection notification. They start as no
     * selection, just like the current values.
     */
    public GridSelection m_selection = GridSelection.forNoSelection();

    public GridSelection m_selectionPrev = GridSelection.forNoSelection();

    public GridSelection m_preselection = GridSelection.forNoSelection();

    public GridSelection m_preselectionPrev = GridSelection.forNoSelection();

    public boolean m_ensureSelectionVisible;

    public boolean m_ensureSelectionVisibleDelayed;

    public boolean m_ensurePreselectionVisible;

    public boolean m_selectionStateHasChanged;

    public OnGridSelectionChangeListener.SelectionStyle m_selectionStyle;

    public OnEditBarStateChangeListener.EditBarState m_editBarState = OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_HIDDEN;

    public boolean m_keyboardStateHasChanged;

    public OnToolbarStateChangeListener.ToolbarState m_toolbarState = OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR;

    public boolean m_toolbarStateHasChanged;

    public OnMessageChangeListener.GridMessage m_defaultMessage = OnMessageChangeListener.GridMessage.NO_MESSAGE;

    public boolean m_defaultMessageHasChanged;

    public OnPickerStateChangeListener.PickerState m_pickerState = OnPickerStateChangeListener.PickerState.HIDE;

    public boolean m_pickerStateHasChanged;

    public OnAppbarStateChangeListener.AppbarState m_appbarState = OnAppbarStateChangeListener.AppbarState.NON_SCROLLABLE_HIDE;

    public boolean m_appBarStateHasChanged;

    /**
     * Stack trace of the last selection mutation, used only for debug info. It stays null until
     * something sets it, and Arrays.toString then prints "null".
     */
    public StackTraceElement[] m_lastSelectionAccess;

    public final GridProvider m_gridProvider;

    //region GridStateMachine Lifecycle
    @Override
    public void restoreUIForCurrentState() {
        // Drop a selection that points at a hidden column or an invalid or hidden row.
        GridSelection selection = m_selection;
        int x = selection.x;
        int y = selection.y;
        // Since && binds tighter than ||, each index is checked only when it is above zero, so a
        // coordinate of zero or below never causes a reset. isValidGridRow runs first, so
        // isVisibleGridRow is only asked about valid rows.
        if (x > 0 && !m_gridProvider.isVisibleGridColumn(x)
                || y > 0 && (!m_gridProvider.isValidGridRow(y) || !m_gridProvider.isVisibleGridRow(y))) {
            setNextState(resetInstanceState(GridSelection.forNoSelection()));
        }

        // Every flag is raised so that the notify step below treats the whole UI state as changed,
        // not just what changed since the last pass. This lets listeners rebuild their UI from
        // scratch.
        m_selectionStateHasChanged = true;
        m_keyboardStateHasChanged = true;
        m_toolbarStateHasChanged = true;
        m_defaultMessageHasChanged = true;
        m_pickerStateHasChanged = true;
        m_appBarStateHasChanged = true;

        notifyChangedProperties();
        // Clearing comes after notifying, so the next pass starts with no pending changes.
        // Swapping the two lines would clear the flags before the notify step reads them.
        clearChangedPropertyFlags();
    }

    //endregion

    //region Listener Registration

    public void addSelectionChangeListener(final OnGridSelectionChangeListener listener) {
        m_selectionChangeListeners.addListener(listener);
    }

    public void removeSelectionChangeListener(final OnGridSelectionChangeListener listener) {
        m_selectionChangeListeners.removeListener(listener);
    }

    public void addKeyboardStateChangeListener(final OnEditBarStateChangeListener listener) {
        m_keyboardStateListeners.addListener(listener);
    }

    public void removeKeyboardStateChangeListener(final OnEditBarStateChangeListener listener) {
        m_keyboardStateListeners.removeListener(listener);
    }

    public void addToolbarStateChangeListener(final OnToolbarStateChangeListener listener) {
        m_toolbarStateListeners.addListener(listener);
    }

    public void removeToolbarStateChangeListener(final OnToolbarStateChangeListener listener) {
        m_toolbarStateListeners.removeListener(listener);
    }

    public void addMessageChangeListener(final OnMessageChangeListener listener) {
        m_messageListeners.addListener(listener);
    }

    public void removeMessageChangeListener(final OnMessageChangeListener listener) {
        m_messageListeners.removeListener(listener);
    }

    public void addActionHandler(final GridActionHandler handler) {
        m_gridActionHandlers.addListener(handler);
    }

    public void removeActionHandler(final GridActionHandler handler) {
        m_gridActionHandlers.removeListener(handler);
    }

    public void addStateMachineStateListener(final GridStateMachineStateListener gridStateMachineStateListener) {
        m_stateMachineStateListeners.addListener(gridStateMachineStateListener);
    }

    public void addPickerStateChangeListener(final OnPickerStateChangeListener pickerStateHandler) {
        m_pickerStateHandlers.addListener(pickerStateHandler);
    }

    public void removePickerStateChangeListener(final OnPickerStateChangeListener pickerStateHandler) {
        m_pickerStateHandlers.removeListener(pickerStateHandler);
    }

    public void addAppBarStateChangeListener(final OnAppbarStateChangeListener appbarStateHandler) {
        m_appBarStateListeners.addListener(appbarStateHandler);
    }

    public void removeAppBarStateChangeListener(final OnAppbarStateChangeListener appbarStateHandler) {
        m_appBarStateListeners.removeListener(appbarStateHandler);
    }

    //endregion

    //region Notify Listeners Of State Changes

    public final void notifySelectionChange() {
        // Listeners get the previous and the current selection. A preselection without a selection
        // is passed as null, never as an empty object.
        m_selectionChangeListeners.forEachListener(onGridSelectionChangeListener ->
                onGridSelectionChangeListener.onSelectionChange(m_selectionStyle, m_selectionPrev, m_selection,
                        m_preselectionPrev.hasSelection() ? m_preselectionPrev : null,
                        m_preselection.hasSelection() ? m_preselection : null));
        // The previous values are moved forward only after all listeners have run, so each
        // listener sees the pair from the last notification. The next call then reports changes
        // relative to this one.
        m_selectionPrev = m_selection;
        m_preselectionPrev = m_preselection;
    }

    public final void notifyKeyboardChange() {
        // Logs at warning level on every call, including the current state.
        Logger.w("GridState in notifyKeyboardChange: " + m_currentState);
        m_keyboardStateListeners.forEachListener(onEditBarStateChangeListener ->
                onEditBarStateChangeListener.onEditBarStateChange(m_editBarState));
    }

    public final void notifyAppbarChange() {
        m_appBarStateListeners.forEachListener(onAppbarStateChangeListener -> onAppbarStateChangeListener.onAppbarStateChange(m_appbarState));
    }

    public final void notifyToolbarChange() {
        m_toolbarStateListeners.forEachListener(onToolbarStateChangeListener ->
                onToolbarStateChangeListener.onToolbarStateChange(m_toolbarState));
    }

    public final void notifyPickerStateChange() {
        m_pickerStateHandlers.forEachListener(onPickerStateChangeListener ->
                onPickerStateChangeListener.onPickerStateChange(m_pickerState, m_editBarState.shouldShowEditBar()));
    }

    public final void notifyDefaultMessageChange() {
        m_messageListeners.forEachListener(onMessageChangeListener -> onMessageChangeListener.setDefaultMessage(m_defaultMessage));
    }

    //endregion

    //region Relay Actions via Listener Methods

    public final void requestAppendNewRow() {
        m_gridActionHandlers.forEachListener(gridActionHandler -> gridActionHandler.appendNewRow());
    }

    public final void requestDisplayEditRow(final boolean createNewRow, final Long itemId) {
        m_gridActionHandlers.forEachListener(gridActionHandler -> gridActionHandler.showRowEditor(createNewRow, itemId));
    }

    public final void requestExpandRow(int rowIndex) {
        m_gridActionHandlers.forEachListener(gridActionHandler -> gridActionHandler.expandRow(rowIndex));
    }

    private void requestDeleteRowConfirmation(final int rowIndex) {
        m_gridActionHandlers.forEachListener(gridActionHandler -> gridActionHandler.promptForDeleteRow(rowIndex));
    }

    private void requestDeleteRow(final int rowIndex) {
        m_gridActionHandlers.forEachListener(gridActionHandler -> gridActionHandler.deleteRow(rowIndex));
    }

    public final void requestIndentRow(final int rowIndex, final boolean indent) {
        m_gridActionHandlers.forEachListener(gridActionHandler -> gridActionHandler.indentRow(rowIndex, indent));
    }

    public final void requestLockRow(final int rowIndex, final boolean lock) {
        m_gridActionHandlers.forEachListener(gridActionHandler -> gridActionHandler.lockRow(rowIndex, lock));
    }

    public final void requestInsertRow(final int rowIndex, final boolean above) {
        m_gridActionHandlers.forEachListener(gridActionHandler -> gridActionHandler.insertRow(rowIndex, above));
    }

    public final void requestCutRow(final int rowIndex) {
        m_gridActionHandlers.forEachListener(gridActionHandler -> gridActionHandler.cutRow(rowIndex));
    }

    public final void requestPasteRow(final int rowIndex) {
        m_gridActionHandlers.forEachListener(gridActionHandler -> gridActionHandler.pasteRow(rowIndex));
    }

    public final void requestCancelCutRow() {
        m_gridActionHandlers.forEachListener(gridActionHandler -> gridActionHandler.cancelCutRow());
    }

    public final void requestStartDraggingRows(final int rowIndex) {
        m_gridActionHandlers.forEachListener(gridActionHandler -> gridActionHandler.startDraggingRows(rowIndex));
    }

    public final void requestEnterEditMode() {
        // The selection is read inside the lambda, so each handler sees m_selection as it is when
        // that handler runs. A handler that changes the selection affects the handlers after it.
        try {
            m_gridActionHandlers.forEachListener(gridActionHandler ->
                    gridActionHandler.enterEditMode(m_selection.x, m_selection.y)
            );
        } catch (ClassCastException exception) {
            // A ClassCastException from any handler is rethrown as IllegalStateException. The
            // message carries the recent states and the last selection trace to help diagnose the
            // state mismatch.
            throw new IllegalStateException(getRecentStateInfoBlob(), exception);
        }
    }

    // Debug info: the recent states, the last selection mutation and, while entering edit mode,
    // the EnteringEditMode creation trace.
    public final String getRecentStateInfoBlob() {
        // The result looks like "[state names],", then the stack trace of the last selection
        // mutation on the next lines.
        String retval = m_recentStates.toString() + ","
                + "\nLast m_selection mutation:\n"
                + Arrays.toString(m_lastSelectionAccess);

        // The creation trace is added only while the current state is EnteringEditMode.
        if (m_currentState instanceof EnteringEditMode) {
            retval += "\nEnteringEditMode creation trace: \n"
                    + ((EnteringEditMode) m_currentState).m_creationTrace;
        }
        return retval;
    }

    public final void requestExitEditMode() {
        m_gridActionHandlers.forEachListener(GridActionHandler::exitEditMode);
    }

    public final void requestEditColumns() {
        m_gridActionHandlers.forEachListener(gridActionHandler -> gridActionHandler.editColumns());
    }

    public final void requestContactsPermissions() {
        m_gridActionHandlers.forEachListener(GridActionHandler::getContactsPermissions);
    }

    public final void requestToggleBoolean() {
        m_gridActionHandlers.forEachListener(gridActionHandler -> gridActionHandler.toggleBoolean());
    }

    public final void requestScanBarcode() {
        m_gridActionHandlers.forEachListener(GridActionHandler::launchBarcode);
    }

    public final void requestSelectLocation() {
        m_gridActionHandlers.forEachListener(GridActionHandler::launchLocation);
    }

    public final void requestPasteClipboardText() {
        m_gridActionHandlers.forEachListener(GridActionHandler::pasteClipboardText);
    }

    public final void requestPresentDatePicker() {
        m_gridActionHandlers.forEachListener(GridActionHandler::presentDatePicker);
    }

    public final void requestRevert() {
        m_gridActionHandlers.forEachListener(GridActionHandler::revert);
    }

    public final void requestRevertUnparsedInput() {
        m_gridActionHandlers.forEachListener(GridActionHandler::revertUnparsedInput);
    }

    public final void requestSave(final Label origin, final boolean enteringEditMode) {
        // The first argument is false here and true in requestSaveAllowInvalidData. Otherwise the
        // two requests are the same.
        m_gridActionHandlers.forEachListener(actionHandler -> actionHandler.save(false, enteringEditMode, origin));
    }

    public final void requestSaveAllowInvalidData(final Label origin, final boolean enteringEditMode) {
        m_gridActionHandlers.forEachListener(actionHandler -> actionHandler.save(true, enteringEditMode, origin));
    }

    public final void requestSetImage(final GridImage gridImage) {
        m_gridActionHandlers.forEachListener(actionHandler -> actionHandler.setImage(gridImage));
    }

    public final void requestSetBarcode(final Barcode barCode) {
        m_gridActionHandlers.forEachListener(actionHandler -> actionHandler.setBarcode(barCode));
    }

    public final void requestSetLocation(LocationData location) {
        m_gridActionHandlers.forEachListener(actionHandler -> actionHandler.setLocation(location));
    }

    public final void requestTakePhoto() {
        m_gridActionHandlers.forEachListener(GridActionHandler::launchCamera);
    }

    public final void requestEditHyperlink() {
        m_gridActionHandlers.forEachListener(GridActionHandler::startHyperlinkEdit);
    }

    public final void requestExpandGridToolbar() {
        m_gridActionHandlers.forEachListener(GridActionHandler::expandGridToolbar);
    }

    public final void requestSelectImage() {
        m_gridActionHandlers.forEachListener(GridActionHandler::launchImagePicker);
    }

    public final void requestTapLink(final CellHyperlink cellHyperlink) {
        m_gridActionHandlers.forEachListener(actionHandler -> actionHandler.tapLink(cellHyperlink));
    }

    public final void requestShowActiveMessage(final OnMessageChangeListener.GridMessage activeMessage) {
        m_messageListeners.forEachListener(onMessageChangeListener -> onMessageChangeListener.showActiveMessage(activeMessage));
    }

    public final void requestShowActiveMessageWithTimeout(final OnMessageChangeListener.GridMessage activeMessage) {
        m_messageListeners.forEachListener(onMessageChangeListener -> onMessageChangeListener.showActiveMessageWithTimeout(activeMessage));
    }

    public final void requestDismissActiveMessage() {
        m_messageListeners.forEachListener(OnMessageChangeListener::dismissActiveMessage);
    }

    public final void requestDismissActiveMessageImmediately() {
        m_messageListeners.forEachListener(OnMessageChangeListener::dismissActiveMessageImmediately);
    }

    public final void requestPromptUnhideColumn(final int columnIndex, final int hiddenColumnIndex) {
        m_gridActionHandlers.forEachListener(gridActionHandler -> gridActionHandler.promptUnhideColumn(columnIndex, hiddenColumnIndex));
    }

    public final void requestRestoreBackgroundImageOperation() {
        m_gridActionHandlers.forEachListener(GridActionHandler::restoreBackgroundImageOperation);
    }

    public final void requestNotifyImageRequestSuccess(final LocalBitmap localBitmap) {
        m_gridActionHandlers.forEachListener(gridActionHandler -> gridActionHandler.onImageRequestSuccess(localBitmap));
    }

    public final void requestNotifyImageRequestFailed() {
        m_gridActionHandlers.forEachListener(GridActionHandler::onImageRequestFailed);
    }

    public final void ensureSelectionVisible() {
        // Sets the flag only; nothing scrolls until the flag is read elsewhere.
        m_ensureSelectionVisible = true;
    }

    public final void ensurePreselectionVisible() {
        m_ensurePreselectionVisible = true;
    }

    /**
     * The delayed and instant variants set and clear the same flag, so whichever is called last
     * wins.
     */
    public final void ensureSelectionVisibleDelayed() { m_ensureSelectionVisibleDelayed = true; }

    public final void ensureSelectionVisibleInstant() { m_ensureSelectionVisibleDelayed = false; }

    public final void requestRefreshGrid() {
        m_gridActionHandlers.forEachListener(GridActionHandler::refreshGrid);
    }

    public final void requestRefreshInvalidResponse() {
        m_gridActionHandlers.forEachListener(GridActionHandler::refreshGridInvalidResponse);
    }

    public final void requestRefreshGridRowNotFound() {
        m_gridActionHandlers.forEachListener(GridActionHandler::refreshGridRowNotFound);
    }

    public final void requestRefreshGridWithChanges(final Label origin) {
        // Nothing is refreshed here. The user's choice in the prompt runs either saveThenRefresh
        // or discardThenRefresh, and every registered handler receives the prompt request.
        m_gridActionHandlers.forEachListener(gridActionHandler ->
                gridActionHandler.promptForSaveConfirmation(
                        () -> saveThenRefresh(origin),
                        this::discardThenRefresh));
    }

    public final void requestRemeasureGrid() {
        m_gridActionHandlers.forEachListener(GridActionHandler::remeasureGrid);
    }

    /**
     * Going back waits on the same save-or-discard prompt, with saveThenBack or discardThenBack as
     * the outcome.
     */
    public final void requestBackWithChanges() {
        m_gridActionHandlers.forEachListener(
                handler -> handler.promptForSaveConfirmation(this::saveThenBack, this::discardThenBack));
    }

    public final void requestHomeWithChanges(final Runnable action) {
        // The given action runs only through the save or discard path that the user picks in the
        // prompt.
        m_gridActionHandlers.forEachListener(
                handler -> handler.promptForSaveConfirmation(() -> saveThenAction(action), () -> discardThenAction(action)));
    }

    public final void requestSaveOrDiscardChanges() {
        // Here the two outcomes are plain save and revert, with no follow-up action.
        m_gridActionHandlers.forEachListener(
                handler -> handler.promptForSaveConfirmation(this::save, this::revert));
    }

    public final void requestExitGrid() {
        m_gridActionHandlers.forEachListener(GridActionHandler::exitGrid);
    }

    public final void requestShowFilterDialog(final boolean hasPendingEdits) {
        // With pending edits, the filter dialog is shown only after the save-or-discard prompt.
        // Without them, it is shown right away.
        if (hasPendingEdits) {
            m_gridActionHandlers.forEachListener(
                    handler -> handler.promptForSaveConfirmation(this::saveThenShowFilterDialog, this::discardThenShowFilterDialog)
            );
        } else {
            m_gridActionHandlers.forEachListener(GridActionHandler::showFilterDialog);
        }
    }

    public final void requestShowErrorBottomSheet() {
        m_gridActionHandlers.forEachListener(GridActionHandler::showErrorBottomSheet);
    }
//endregion

    //region Flags, Property Changes, Notify
    public final void clearChangedPropertyFlags() {
        // Resets every changed-property flag.
        m_selectionStateHasChanged = false;
        // Only the flags are reset. The property values and the selection "Prev" fields stay as
        // they are.
        m_keyboardStateHasChanged = false;
        m_toolbarStateHasChanged = false;
        m_defaultMessageHasChanged = false;
        m_pickerStateHasChanged = false;
        m_appBarStateHasChanged = false;
    }
    //endregion
}
