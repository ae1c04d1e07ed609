package com.cytefen.android.activity.sheet.statemachine;
import com.cytefen.android.activity.sheet.OnMessageChangeListener;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.util.ListenerSet;
import com.cytefen.smsheet.ColumnType;

/**
 * Holds the current state, the selection and preselection, and the edit bar state. Each do-action
 * returns the GridState to move to, and UI work goes out through the request dispatcher.
 */
public final class GridStateMachineImpl implements GridStateMachine {

    /**
     * Receives the UI requests the state machine starts, such as taking a photo, cancelling a cut
     * row or editing columns.
     */
    public interface GridRequestDispatcher {
        void dispatchRequest(Runnable request);
    }

    /**
     * Whether the current selection is drawn as a plain, dirty or other selection. NOT the same as
     * {@link GridSelection#hasSelection()}.
     */
    public GridStateMachine.OnGridSelectionChangeListener.SelectionStyle m_selectionStyle;

    /**
     * The current state.
     */
    public GridState m_currentState = m_stateNotLoaded;

    public final ListenerSet<OnMessageChangeListener> m_messageListeners = new ListenerSet<>();
    public GridSelection m_selection = GridSelection.forNoSelection();
    public GridSelection m_preselection = GridSelection.forNoSelection();
    public GridStateMachine.OnEditBarStateChangeListener.EditBarState m_editBarState = GridStateMachine.OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_HIDDEN;
    public final GridStateMachine.GridProvider m_gridProvider;
    public final GridRequestDispatcher m_gridRequestDispatcher;

    //region criteria

    public final OnMessageChangeListener.GridMessage defaultMessageFromSelection() {

        // Comment-only is checked before view-only, so a grid that is both gets the comment-only
        // answer. A comment-only report still shows VIEW_ONLY.
        if (m_gridProvider.isGridCommentOnly()) {
            return m_gridProvider.isReport() ? OnMessageChangeListener.GridMessage.VIEW_ONLY :
                    OnMessageChangeListener.GridMessage.COMMENT_ONLY;
        }

        if (m_gridProvider.isGridViewOnly()) {
            return OnMessageChangeListener.GridMessage.VIEW_ONLY;
        }

        // The empty-grid message comes only after the permission checks, so view-only and
        // comment-only grids never show it.
        if (m_gridProvider.getRowCount() == 0) {
            return OnMessageChangeListener.GridMessage.NO_GRID_CONTENT;
        }

        return OnMessageChangeListener.GridMessage.NO_MESSAGE;
    }

    public final OnMessageChangeListener.GridMessage temporaryMessageFromSelection() {

        // temporary messages are never returned for view only or comment only grids
        if (m_gridProvider.isGridViewOnly() || m_gridProvider.isGridCommentOnly()) {
            return OnMessageChangeListener.GridMessage.NO_MESSAGE;
        }

        GridProvider.Editability editability = m_gridProvider.getEditability(m_selection);
        // A selection with no editability info shows no message.
        if (editability == null) {
            return OnMessageChangeListener.GridMessage.NO_MESSAGE;
        }

        // Locked wins over every other editability. Only a single-cell selection shows LOCKED; row
        // and column selections get no message.
        if (editability.isLocked()) {
            return m_selection.isCell() ? OnMessageChangeListener.GridMessage.LOCKED :
                    OnMessageChangeListener.GridMessage.NO_MESSAGE;
        }

        switch (editability) {
            case SYSTEM_GENERATED:
                return m_selection.isCell() ? OnMessageChangeListener.GridMessage.SYSTEM_GENERATED :
                        OnMessageChangeListener.GridMessage.NO_MESSAGE;
            case CANNOT_BE_MODIFIED:
                // Baseline is checked before formula. A formula column and a formula in the cell
                // itself both give the formula message.
                return m_gridProvider.getColumnInfo(m_selection.x, m_selection.y).isBaselineColumn() ?
                        OnMessageChangeListener.GridMessage.CANNOT_BE_MODIFIED_BASELINE :
                        m_gridProvider.getColumnInfo(m_selection.x, m_selection.y).isFormulaColumn() ||
                                m_gridProvider.hasFormula(m_selection) ?
                            OnMessageChangeListener.GridMessage.CANNOT_BE_MODIFIED_FORMULA :
                            OnMessageChangeListener.GridMessage.CANNOT_BE_MODIFIED;
            default:
                return OnMessageChangeListener.GridMessage.NO_MESSAGE;
        }
    }

    //endregion criteria


    //region state impl

    public final class RefreshingResetSelection extends RefreshingBase {

        public RefreshingResetSelection() {
            // Differs from Refreshing only in the first flag passed to RefreshingBase. It is used
            // when a cancelled cut needs the selection reset.
            super(true, RefreshingReason.DEFAULT, true, false);
        }
    }

    public final class Refreshing extends RefreshingBase {

        public Refreshing() {
            super(false, RefreshingReason.DEFAULT, true, false);
        }
    }

    //endregion state impl


    //region convenience do-actions that dispatch requests

    public final GridState doRefreshGridDiscardChanges() {
        // Goes straight to Refreshing with no saving state, so uncommitted cell changes are not
        // saved.
        return new Refreshing();
    }

    public final CellSaving cellSelectionSaving(final Label metricsLabel, final Runnable dispatchOnSuccess) {
        // The overloads below default to: invalid input not allowed, CellSelection on success, no
        // success request, not immediate.
        return cellSelectionSaving(false, new CellSelection(), metricsLabel, dispatchOnSuccess, false);
    }

    public final CellSaving cellSelectionSaving(final Label metricsLabel) {
        return cellSelectionSaving(false, new CellSelection(), metricsLabel, null, false);
    }

    public final CellSaving cellSelectionSaving(final GridState nextStateOnSuccess, final Label metricsLabel) {
        return cellSelectionSaving(false, nextStateOnSuccess, metricsLabel, null, false);
    }

    public final CellSaving cellSelectionSaving(boolean isAllowInvalid, final Label metricsLabel, final Runnable dispatchOnSuccess) {
        return cellSelectionSaving(isAllowInvalid, new CellSelection(), metricsLabel, dispatchOnSuccess, false);
    }

    public final CellSaving cellSelectionSavingImmediately() {
        // The only overload that saves immediately, reported with an UNKNOWN metrics label.
        return cellSelectionSaving(false, new CellSelection(), Label.UNKNOWN, null, true);
    }

    public final GridState doSaveThenRefreshGridInSelectionMode(final Label metricsLabel) {
        return cellSelectionSaving(false, new Refreshing(), metricsLabel, null, false);
    }

    public final GridState doSaveThenRefreshGridInEditMode(final Label metricsLabel) {
        // Edit-mode saves use the CELL_EDIT_SAVING name and the shorter CellSaving constructor,
        // with no success request.
        return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, new Refreshing(), metricsLabel);
    }

    public final GridState doSaveThenShowFilterDialog() {
        return cellSelectionSaving(Label.FILTER_BAR_TAPPED, () -> requestShowFilterDialog(false));
    }

    public final GridState doAbandonEditAndFollowLink(final CellHyperlink link) {
        // Edit mode is exited without saving before the link is followed, so pending edits are
        // dropped.
        requestExitEditMode();
        requestTapLink(link);
        return new CellSelection();
    }

    public final CellSaving cellSelectionSaving(boolean isAllowInvalid, final GridState nextStateOnSuccess, final Label metricsLabel, final Runnable dispatchOnSuccess, boolean isImmediate) {
        // The state name follows isAllowInvalid; this path always passes false for the sixth
        // argument.
        return new CellSaving(
                isAllowInvalid ? GridStateName.CELL_SELECTION_SAVING_ALLOW_INVALID : GridStateName.CELL_SELECTION_SAVING,
                isAllowInvalid,
                nextStateOnSuccess,
                metricsLabel,
                dispatchOnSuccess,
                false,
                isImmediate);
    }

    /**
     * Pick image from either the camera or the image gallery.
     * <p>
     * Device states (editBar on/off) will dictate the behavior.  For example, if editBar is off then go to cell
     * selection state before requesting an image.  When editBar is on then stay in edit state.
     *
     * @param isFromCamera true if picking image from the camera; otherwise, picking from gallery.
     * @param wasDirty     true if the cell has uncommitted changes.
     * @param wasPicker    true if the edit bar has a dropdown picker available.
     * @return Chosen grid state that best represents state machine after taking photo.
     */
    public final GridState doPickImage(boolean isFromCamera, boolean wasDirty, boolean wasPicker) {
        GridStateName waiting;
        GridState waitingNext;
        // The photo or gallery request is wrapped so it can be run now, after validation, or after
        // edit mode is entered.
        Runnable startRequest, awaitingRequest = () -> {
            if (isFromCamera) {
                m_gridRequestDispatcher.dispatchRequest(() -> requestTakePhoto());
            } else {
                m_gridRequestDispatcher.dispatchRequest(() -> requestSelectImage());
            }
        };

        // Column info for the current selection must be present; it is dereferenced on every path.
        final GridProvider.ColumnInfo column = m_gridProvider.getColumnInfo(getSelectionColumn(), getSelectionRow());

        // with the edit bar shown we stay in edit mode; a validated column is validated before the request is made
        if (isKeyboardShown(m_editBarState)) {

            // is the column validated?
            if (column.isValidated()) {
                waiting = wasDirty ? GridStateName.WAITING_FOR_IMAGE_FROM_CELL_EDIT_DIRTY : GridStateName.WAITING_FOR_IMAGE_FROM_CELL_EDIT;
                waitingNext = wasDirty ? new CellEditDirty() : new CellEdit();

                // validate before making the request
                return new ValidateInput(awaitingRequest, new WaitingForExternalResult(waiting, waitingNext), waitingNext, new CellEditDirty());
            } else {
                // was the cell dirty?
                if (wasDirty) {
                    if (wasPicker) {
                        startRequest = awaitingRequest;
                        waiting = GridStateName.WAITING_FOR_IMAGE_FROM_CELL_EDIT_DIRTY_WITH_DROPDOWN_PICKER;
                        // A dirty cell goes back to CellEditDirty even when it had a picker; only
                        // a clean cell returns to the picker state.
                        waitingNext = new CellEditDirty();
                    } else {
                        // no picker
                        startRequest = awaitingRequest;
                        waiting = GridStateName.WAITING_FOR_IMAGE_FROM_CELL_EDIT_DIRTY;
                        waitingNext = new CellEditDirty();
                    }
                } else {

                    // non-dirty cell
                    if (wasPicker) {
                        startRequest = awaitingRequest;
                        waiting = GridStateName.WAITING_FOR_IMAGE_FROM_CELL_EDIT_WITH_DROPDOWN_PICKER;
                        waitingNext = new CellEditWithDropdownPicker();
                    } else {
                        // no picker
                        startRequest = awaitingRequest;
                        waiting = GridStateName.WAITING_FOR_IMAGE_FROM_CELL_EDIT;
                        waitingNext = new CellEdit();
                    }
                }
                // already in edit mode, so make the request right away
                startRequest.run();
                return new WaitingForExternalResult(waiting, waitingNext);
            }
        } else {
            // With the edit bar hidden, nothing is requested yet. The request is handed to
            // EnteringEditMode and runs once edit mode is entered.
            if (wasPicker) {
                startRequest = awaitingRequest;
                waiting = GridStateName.WAITING_FOR_IMAGE_CELL_SELECTION_WITH_DROPDOWN_PICKER;
                waitingNext = new CellSelection();
            } else {
                startRequest = awaitingRequest;
                waiting = GridStateName.WAITING_FOR_IMAGE_CELL_SELECTION;
                waitingNext = new CellSelection();
            }
        }

        EnteringEditMode enteringState;
        if (column.isValidated()) {
            // The after-entry action is empty here because ValidateInput starts the request.
            enteringState = new EnteringEditMode(false, new ValidateInput(startRequest, new WaitingForExternalResult(waiting, waitingNext), new CellSelection()), null, () -> {
            });
        } else {
            enteringState = new EnteringEditMode(false, new WaitingForExternalResult(waiting, waitingNext), null, startRequest);
        }
        return enteringState;
    }
    //endregion


    //region convenience methods

    public final boolean isCellEditable(int x_gridIndex, int y_gridIndex) {
        GridProvider.Editability editability = m_gridProvider.getEditability(new GridSelection(x_gridIndex, y_gridIndex));
        // A missing editability counts as not editable.
        return editability != null && editability.isEditable();
    }

    public final void setEditBarStatePerCellEditability(
            int x_gridColumn,
            int y_gridRow,
            GridStateMachine.OnEditBarStateChangeListener.EditBarState editableState,
            GridStateMachine.OnEditBarStateChangeListener.EditBarState nonEditableState) {
        setEditBarState(!isCellEditable(x_gridColumn, y_gridRow) ? nonEditableState : editableState);
    }

    public final void resetSelection() {
        // default to the top left on-screen cell
        if (m_gridProvider.getVisibleRowCount() == 0) {
            setSelection(GridSelection.forNoSelection());
        } else {
            setSelection(
                    m_gridProvider.getLeftmostOnscreenColumnIndex(),
                    m_gridProvider.getTopOnscreenRowIndex());
        }
    }

    //endregion

    //region cut/paste do-actions

    /**
     * Cancel cutting the row.
     *
     * @param resync true will refresh grid and reset selection; otherwise, false for default selection behavior.
     * @return new state after the cancel action.
     */
    public final GridState doCancelCutAndPasteThenRefresh(boolean resync) {

        // When resyncing, the preselection is neither restored nor cleared here;
        // RefreshingResetSelection takes care of the selection.
        if (!resync) {
            // set the selection to go back to the row that was cut
            setSelection(m_preselection.x, m_preselection.y);
            clearPreselection();
        }
        m_gridRequestDispatcher.dispatchRequest(() -> requestCancelCutRow());
        return resync ? new RefreshingResetSelection() : new Refreshing();
    }

    public final GridState doCancelCutAndPaste() {

        // set the selection to go back to the row that was cut
        setSelection(m_preselection.x, m_preselection.y);
        clearPreselection();

        // Go back to cell select and dispatch to UI.
        m_gridRequestDispatcher.dispatchRequest(() -> requestCancelCutRow());
        return new CellSelection();
    }

    public final GridState doCancelCutRowAndFollowLink(CellHyperlink cellLink) {
        // The cut is cancelled first so the selection is restored. Then edit mode is exited and
        // the message reset, and the link is tapped last.
        GridState ret = doCancelCutAndPaste();
        doPrepareExternalAction();
        requestTapLink(cellLink);
        return ret;
    }

    public final GridState enterEditModeForDoubleTap(GridState currentState, int column, int row) {
        // if the double-tapped cell is not currently selected, just leave it alone
        if (column == m_selection.x && row == m_selection.y) {

            // if the double tapped cell is not editable, just show the message and leave it alone
            if (!isCellEditable(column, row)) {
                showMessageFromSelection();
            } else {
                boolean isFromDirty = m_selectionStyle == GridStateMachine.OnGridSelectionChangeListener.SelectionStyle.DIRTY;

                // enter dropdown mode
                if (isDropdownRequired(m_gridProvider.getColumnInfo(column, row))) {
                    // Dropdown columns return before the metrics event, so EDIT_MODE_ENTERED is
                    // not reported for them here.
                    return new EnteringEditModeForDropdownPicker(true, isFromDirty);
                }

                MetricsEvents
                        .makeUIAction(Action.EDIT_MODE_ENTERED, Label.DOUBLE_TAP)
                        .report();

                return new EnteringEditMode(false, isFromDirty ? new CellEditDirty() : new CellEdit());
            }
        }

        return currentState;
    }

    public final void doPrepareExternalAction() {
        // exit edit mode
        requestExitEditMode();
        // set the default message to avoid edit messages
        m_messageListeners.forEachListener(s -> s.setDefaultMessage(OnMessageChangeListener.GridMessage.NO_MESSAGE));
    }

    public final GridState doPressReturnKey(boolean shouldPreselect) {
        int curRow = m_selection.y;

        final int maxRow = m_gridProvider.getLastVisibleRowIndex();
        // Moves down to the next visible row, skipping hidden ones. For example, from row 3 with
        // rows 4 and 5 hidden it lands on row 6. The loop relies on maxRow itself being visible.
        // On the last visible row the selection stays put, but the keyboard is still closed.
        if (maxRow > curRow) {
            do {
                ++curRow;
            }
            while (!m_gridProvider.isVisibleGridRow(curRow));

            // Preselecting marks the target row without moving the selection.
            if (shouldPreselect) {
                setPreselection(m_selection.x, curRow);
            } else {
                setSelection(m_selection.x, curRow);
            }
        }
        return m_currentState.closeKeyboard();
    }

    public final GridState doDoubleTapColumnHeader(int columnIndex) {
        if (m_gridProvider.canEditColumns()) {
            // A header double tap selects row 0 of that column. If columns can't be edited, the
            // state is left unchanged.
            setSelection(columnIndex, 0);
            requestExitEditMode();
            m_gridRequestDispatcher.dispatchRequest(() -> requestEditColumns());
            return new CellSelection();
        }
        return m_currentState;
    }

    //endregion do-actions

    /**
     * @param selection the grid selection to verify
     * @return True if the selection is valid and visible in the grid; otherwise, false.
     */
    public final boolean isVisibleGridSelection(GridSelection selection) {
        if (selection == null) {
            return false;
        }
        // An empty selection counts as visible. Only null is rejected.
        if (!selection.hasSelection()) {
            return true;
        }
        if (selection.isColumn()) {
            return m_gridProvider.isVisibleGridColumn(selection.x);
        }
        // special case: if row only, no col present; still visible if row visible
        if (selection.isRow()) {
            return m_gridProvider.isVisibleGridRow(selection.y) && m_gridProvider.isValidGridRow(selection.y);
        }
        return m_gridProvider.isVisibleGridColumn(selection.x) &&
                m_gridProvider.isVisibleGridRow(selection.y) && m_gridProvider.isValidGridRow(selection.y);
    }

    /**
     * @param column info of the associated column.
     * @return True if a picker dropdown is required; otherwise, false as in manual input of string text.
     */
    public static boolean isDropdownRequired(GridProvider.ColumnInfo column) {
        final ColumnType.CellType columnType = column.getCellType();
        // && binds tighter than ||. Contact lists and symbols always need a dropdown; a free list
        // needs one only when it has options.
        return columnType == ColumnType.CellType.CONTACT_LIST || columnType == ColumnType.CellType.SYMBOL ||
                columnType == ColumnType.CellType.FREE_LIST && column.hasOptions();
    }

    public static boolean isSymbolOrFreelist(GridProvider.ColumnInfo column) {
        final ColumnType.CellType columnType = column.getCellType();
        return columnType == ColumnType.CellType.SYMBOL || columnType == ColumnType.CellType.FREE_LIST;
    }
    public static boolean isContactDropdown(GridProvider.ColumnInfo column) {
        final ColumnType.CellType columnType = column.getCellType();
        return columnType == ColumnType.CellType.CONTACT_LIST;
    }
    public static boolean isContactWithPreferredOptions(GridProvider.ColumnInfo column) {
        return column.hasPreferredContacts();
    }
    public static boolean isMultiSelect(GridProvider.ColumnInfo column) {
        return column.isMultiSelect();
    }
    public static boolean acceptsDates(GridProvider.ColumnInfo column) {
        final ColumnType.CellType columnType = column.getCellType();
        return columnType == ColumnType.CellType.DATE || columnType == ColumnType.CellType.PROJECT_DATE;
    }
    public final boolean isKeyboardShown(GridStateMachine.OnEditBarStateChangeListener.EditBarState editBarState) {
        // A null edit bar state counts as the keyboard being hidden.
        return editBarState != null && editBarState.shouldShowEditBar();
    }

    public final Label differentCellTappedMetricsEventLabel(int row) {
        // Compares against the current selection, so call this before the selection moves to the
        // tapped cell.
        return (row == m_selection.y) ? Label.DIFFERENT_CELL_TAPPED_SAME_ROW : Label.DIFFERENT_CELL_TAPPED_NEW_ROW;
    }

    public final EnteringEditMode enterEditModeThenToggleBooleanSelect() {
        // the checkbox is toggled once edit mode has been entered
        return new EnteringEditMode(false, new CellSelectionDirty(), null, () -> requestToggleBoolean());
    }

    public final EnteringEditMode enterEditModeThenToggleBooleanEdit() {
        // Same as the selection variant, but the first flag is true and it ends in CellEditDirty.
        return new EnteringEditMode(true, new CellEditDirty(), null, () -> requestToggleBoolean());
    }

    public final EnteringEditMode enterEditModeThenPasteClipboardText() {
        // the clipboard text is pasted once edit mode has been entered, with no toolbar shown
        return new EnteringEditMode(false, new CellSelectionDirty(), OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR,
                () -> requestPasteClipboardText());
    }
}
