/*
 * Runs the interactive grid of a sheet screen as a state machine. Each user gesture, keyboard
 * action or asynchronous response is passed to the current GridState, whose handler returns the
 * next state, and setNextState installs it. States change shared UI properties (selection,
 * preselection, selection style, edit bar, toolbar, picker, app bar, default message) through
 * setter methods that raise change flags. At the end of every transition notifyChangedProperties
 * sends only the flagged properties and clearChangedPropertyFlags resets them. Work that leaves
 * the machine, such as saving, entering edit mode, refreshing or showing a message, goes to
 * GridActionHandler and OnMessageChangeListener listeners, often deferred through the
 * GridRequestDispatcher. Across instance-state saves the selection is kept as column and row ids,
 * which are mapped back to indices once the grid has loaded.
 */
package com.cytefen.android.activity.sheet.statemachine;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.cytefen.android.activity.row.RowEditorController;
import com.cytefen.android.activity.sheet.OnMessageChangeListener.GridMessage;
import com.cytefen.android.activity.sheet.OnMessageChangeListener;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.GridProvider.ColumnInfo;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnAppbarStateChangeListener.AppbarState;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnEditBarStateChangeListener.EditBarState;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnGridSelectionChangeListener.SelectionStyle;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnPickerStateChangeListener.PickerState;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnToolbarStateChangeListener.ToolbarState;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.framework.model.LocationData;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.util.ListenerSet;
import com.cytefen.android.util.LocalBitmap;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.ColumnType;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;

/**
 * Owns the shared UI fields and the listener sets. Every state is a nested class that reads and
 * changes these fields directly, so the public methods of the machine are thin entry points that
 * forward to whichever state is current.
 */
public final class GridStateMachineImpl implements GridStateMachine {
    /**
     * Refresh variant that does not go to the server: with loadFromServer false,
     * RefreshingBase.enterState asks for a remeasure instead of a refresh. It keeps the saved
     * selection (reinit false) and scrolls to it once the response arrives.
     */
    public final class Remeasuring extends RefreshingBase {
        public Remeasuring() {
            super(false, RefreshingReason.DEFAULT, false, true);
        }
    }

    /**
     * Lets states hand off outgoing requests as Runnables instead of calling listeners inside the
     * transition. When and on which thread the Runnable runs is up to the implementation passed to
     * the constructor.
     */
    public interface GridRequestDispatcher
    {
        /**
         * Receives the work to run on behalf of the state machine; several states rely on it
         * running after the current setNextState call has installed the state they return.
         */
        void dispatchRequest(@NonNull Runnable requestFunction);
    }

    /**
     * Key of the nested Bundle that holds all the values below; onSaveInstanceState writes it into
     * the outer state and onRestoreInstanceState reads it back out.
     */
    private static final String BUNDLE_KEY_STATE_MACHINE = "stateMachineBundle";

    /**
     * Holds the GridStateName of the state that was current at save time, stored as a Serializable
     * enum.
     */
    private static final String BUNDLE_KEY_CURRENT_STATE = "currentState";

    /**
     * The selection is kept as column and row ids rather than indices, because indices can change
     * when the grid is reloaded; 0 is written when the selection has no column.
     */
    private static final String BUNDLE_KEY_SELECTION_COLUMN = "selection_column";

    private static final String BUNDLE_KEY_SELECTION_ROW = "selection_row";

    private static final String BUNDLE_KEY_SELECTION_INCLUDES_DESCENDANTS = "selection_includes_descendants";

    /**
     * Same id encoding as the selection keys, applied to the preselection; 0 again marks an absent
     * axis.
     */
    private static final String BUNDLE_KEY_PRESELECTION_COLUMN = "preselection_column";

    private static final String BUNDLE_KEY_PRESELECTION_ROW = "preselection_row";

    private static final String BUNDLE_KEY_PRESELECTION_INCLUDES_DESCENDANTS = "preselection_includes_descendants";

    /**
     * Filter that was active at save time; on restore a different active filter sends the machine
     * to Remeasuring instead of resuming the saved state.
     */
    private static final String BUNDLE_KEY_ACTIVE_FILTER_ID = "active_filter_id";

    /**
     * Text of the last save error, restored so an error state can show the same message after the
     * screen is recreated.
     */
    private static final String BUNDLE_KEY_SAVE_ERROR_MESSAGE = "saveErrorMessage";

    /**
     * Each ListenerSet below receives one kind of notification; notifyChangedProperties decides
     * per transition which of them to call, based on the change flags.
     */
    public final ListenerSet<OnGridSelectionChangeListener> m_selectionChangeListeners;

    public final ListenerSet<OnEditBarStateChangeListener> m_keyboardStateListeners;

    public final ListenerSet<OnToolbarStateChangeListener> m_toolbarStateListeners;

    public final ListenerSet<OnMessageChangeListener> m_messageListeners;

    /**
     * Receivers of outgoing actions such as save, enter or exit edit mode, refresh and row
     * operations; most request* methods call the matching method on every handler in this set.
     */
    public final ListenerSet<GridActionHandler> m_gridActionHandlers;

    /**
     * Told after every setNextState call, once the property notifications have been sent and
     * before the change flags are cleared.
     */
    public final ListenerSet<GridStateMachineStateListener> m_stateMachineStateListeners;

    public final ListenerSet<OnPickerStateChangeListener> m_pickerStateHandlers;

    public final ListenerSet<OnAppbarStateChangeListener> m_appBarStateListeners;

    /**
     * Source of grid geometry, ids, visibility and editability; every translation between row or
     * column ids and indices goes through it.
     */
    public final GridProvider m_gridProvider;

    /**
     * Dispatches requests, such as showing a message, on behalf of the state machine.
     */
    public final GridRequestDispatcher m_gridRequestDispatcher;

    /**
     * When true, CellSaving keeps the current selection style and shows neither the SAVING nor the
     * SAVED message. It is a boxed Boolean that CellSaving unboxes, so it must not be null.
     */
    public final Boolean m_isContinuousSaveEnabled;

    /**
     * The single shared NotLoaded instance. reset returns to it, and because setNextState compares
     * states by identity, resetting while already in it does not run its enterState again.
     */
    public final GridState m_stateNotLoaded = new NotLoaded();

    //-------------------------------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------------------------------

    /**
     * Current state of the state machine.
     */
    public GridState m_currentState = m_stateNotLoaded;

    /**
     * Sliding window of the names of the last three states, seeded with NOT_LOADED; recordNewState
     * trims it and getRecentStateInfoBlob prints it for diagnostics.
     */
    public final LinkedList<GridStateName> m_recentStates = new LinkedList<>(Collections.singletonList(m_stateNotLoaded.getName()));

    // The selected cell, column, or row on the grid.
    public GridSelection m_selection = GridSelection.forNoSelection();

    /**
     * Raised by every selection, preselection and selection style setter. When set it triggers the
     * selection notification and also a toolbar notification.
     */
    public boolean m_selectionStateHasChanged;

    // The previously selected cell, column, or row on the grid.
    public GridSelection m_selectionPrev = GridSelection.forNoSelection();

    /**
     * Pending target of a move. It is set when the user taps another cell while a change is
     * unsaved, so CellSaving can move the selection there once the save succeeds. During a cut it
     * holds the row being cut.
     */
    public GridSelection m_preselection = GridSelection.forNoSelection();

    // Edit mode at the time the picker state was last set
    public boolean m_pickerEditMode;

    /**
     * Unlike most change flags, this one is raised only when the app bar value actually differs
     * (see setAppbarState).
     */
    public boolean m_appBarStateHasChanged;

    /**
     * Raised on every setDefaultMessage call, even when the message is unchanged.
     */
    public boolean m_defaultMessageHasChanged;

    // The previously pre-selected cell, column, or row on the grid.
    public GridSelection m_preselectionPrev = GridSelection.forNoSelection();

    // The type of highlighting for the current selection.
    public OnGridSelectionChangeListener.SelectionStyle m_selectionStyle;

    // whether the selection / preselection should be scrolled into view
    public boolean m_ensureSelectionVisible;

    /**
     * Takes priority over the other two scroll flags in notifyChangedProperties. It is set when
     * the keyboard becomes visible, and the scroll request it triggers passes true for the delay.
     */
    public boolean m_ensureSelectionVisibleDelayed;

    /**
     * Second in priority; scrolls to the preselection rather than to the selection.
     */
    public boolean m_ensurePreselectionVisible;

    // Last keyboard state
    public boolean m_keyboardStateHasChanged;

    /**
     * Raised only by setToolbarState when the value changes. A toolbar notification is also sent
     * whenever the selection flag is set.
     */
    public boolean m_toolbarStateHasChanged;

    public boolean m_pickerStateHasChanged;

    /**
     * Nested bundle kept by onRestoreInstanceState until NotLoaded.handleLoadComplete consumes it
     * and sets it back to null. The ids in it can be resolved to indices only after the grid has
     * loaded.
     */
    public Bundle m_previousInstanceState;

    /**
     * Stack trace captured on each setSelectionAndRecordChange call, used only in the text built
     * by getRecentStateInfoBlob.
     */
    public StackTraceElement[] m_lastSelectionAccess;

    // The number of cells we've successfully saved during our lifetime.
    public int     m_cellsChanged;

    /**
     * Starts with the edit bar and FAB hidden; setEditBarState compares against this value to find
     * out whether the keyboard has just become visible.
     */
    public OnEditBarStateChangeListener.EditBarState m_editBarState = OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_HIDDEN;

    public OnToolbarStateChangeListener.ToolbarState m_toolbarState = OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR;

    // Last message requested
    public OnMessageChangeListener.GridMessage m_defaultMessage = OnMessageChangeListener.GridMessage.NO_MESSAGE;

    /**
     * Error text of the last failed save. The save error states clear it when the user retries,
     * reverts or moves on, and it is carried across instance-state saves.
     */
    public String m_saveErrorMessage;

    public OnPickerStateChangeListener.PickerState m_pickerState = OnPickerStateChangeListener.PickerState.HIDE;

    public OnAppbarStateChangeListener.AppbarState m_appbarState = OnAppbarStateChangeListener.AppbarState.NON_SCROLLABLE_HIDE;

    /**
     * Delegates to the four-argument constructor with a null BundleFactory.
     */
    public GridStateMachineImpl(GridProvider gridProvider, Boolean isContinuousSaveEnabled, GridRequestDispatcher gridRequestDispatcher) {
        this(gridProvider, isContinuousSaveEnabled, gridRequestDispatcher, null);
    }

    /**
     * Field initializers run first, so m_currentState already holds m_stateNotLoaded when reset is
     * called here. setNextState therefore stays in that state without running
     * NotLoaded.enterState, and its notifications reach empty listener sets.
     * restoreUIForCurrentState can push the full UI state to listeners added later.
     */
    public GridStateMachineImpl(GridProvider gridProvider, Boolean isContinuousSaveEnabled, GridRequestDispatcher gridRequestDispatcher, BundleFactory bundleFactory) {
        m_gridProvider = gridProvider;
        m_gridRequestDispatcher = gridRequestDispatcher;
        m_selectionChangeListeners = new ListenerSet<>();
        m_keyboardStateListeners = new ListenerSet<>();
        m_toolbarStateListeners = new ListenerSet<>();
        m_messageListeners = new ListenerSet<>();
        m_gridActionHandlers = new ListenerSet<>();
        m_stateMachineStateListeners = new ListenerSet<>();
        m_pickerStateHandlers = new ListenerSet<>();
        m_appBarStateListeners = new ListenerSet<>();
        m_isContinuousSaveEnabled = isContinuousSaveEnabled;
        reset();
    }

    /**
     * True only in the two waiting steps of a cut and paste: after the cut, while a target row is
     * chosen, and while the paste toolbar is shown. The move itself (ROW_SELECTION_MOVING_ROW)
     * does not count.
     */
    @Override
    public boolean isInCutPasteMode() {
        final EnumSet<GridStateName> pasteStates = EnumSet.of(GridStateName.ROW_SELECTION_CUT_PROMPT, GridStateName.ROW_SELECTION_PASTE_BUTTON);
        return pasteStates.contains(m_currentState.getName());
    }

    @Override
    public OnGridSelectionChangeListener.SelectionStyle getSelectionStyle() {
        return m_selectionStyle;
    }

    @Override
    public GridSelection getSelection() {
        return m_selection;
    }

    @Override
    public int getSelectionColumn() {
        // For a row selection the column index is 0, and for a column selection the row index is
        // 0, which is how the is*Selected checks below tell them apart.
        return m_selection.x;
    }

    @Override
    public int getSelectionRow() {
        return m_selection.y;
    }

    @Override
    public String getSaveErrorMessage() {
        return m_saveErrorMessage;
    }

    /**
     * An edit is requested when the selection shows unsaved changes or when the edit bar is
     * visible with the FAB enabled, whichever state produced it.
     */
    @Override
    public boolean isEditRequested() {
        // if showing the edit box, then edit is requested
        if (m_selectionStyle == OnGridSelectionChangeListener.SelectionStyle.DIRTY || m_editBarState == OnEditBarStateChangeListener.EditBarState.ENABLED_FAB_ENABLED || m_editBarState == OnEditBarStateChangeListener.EditBarState.DISABLED_FAB_ENABLED) {
            return true;
        }
        // Entering edit mode with a hidden edit bar still counts as a request, since the grid side
        // is already being switched into edit mode.
        return m_currentState instanceof EnteringEditMode;
    }

    /**
     * Edit mode proper excludes the transitional EnteringEditMode state. Example:
     * EnteringEditMode(true, ...) sets ENABLED_FAB_ENABLED, so isEditRequested is true, but this
     * returns false until the enter-edit response moves the machine on.
     */
    @Override
    public boolean isInEditMode() {
        return isEditRequested() && !(m_currentState instanceof EnteringEditMode);
    }

    /**
     * Busy states, including every RefreshingBase subclass such as Remeasuring,
     * RefreshingAndScrolling and the refresh-after-error variants.
     */
    @Override
    public boolean isSavingOrUpdating() {
        return m_currentState instanceof CellSaving ||
                m_currentState instanceof RowUpdatingFromToolbar ||
                m_currentState instanceof ColumnUpdating ||
                m_currentState instanceof AddingRow ||
                m_currentState instanceof ExternalUpdating ||
                m_currentState instanceof RefreshingBase;
    }

    /**
     * Delegates to the state. GridState answers false by default; the selection, edit and waiting
     * states override it.
     */
    @Override
    public boolean canSetImage() {
        return m_currentState.canSetImage();
    }

    @Override
    public boolean canUpdateSheet() {
        return m_currentState.canUpdateSheet();
    }

    @Override
    public boolean getCanPerformEditOperation() {
        return canUpdateSheet();
    }

    /**
     * Refresh that keeps the current selection (reinit false) and carries no metrics label.
     */
    @Override
    public void refresh() {
        refreshGrid(false, Label.UNKNOWN);
    }

    @Override
    public OnEditBarStateChangeListener.EditBarState getEditBarState() {
        return m_editBarState;
    }

    /**
     * A column selection is stored with row 0, so this matches only the whole-column selection of
     * that column, not a cell inside it.
     */
    @Override
    public boolean isColumnSelected(int column) {
        return m_selection.x == column && m_selection.y == 0;
    }

    /**
     * A row selection is stored with column 0; example: (0, 7) is a selection of row 7.
     */
    @Override
    public boolean isRowSelected(int row) {
        return m_selection.x == 0 && m_selection.y == row;
    }

    @Override
    public boolean isCellSelected(int column, int row) {
        return m_selection.x == column && m_selection.y == row;
    }

    @Override
    public boolean isCellPreselected(int column, int row) {
        return m_preselection.x == column && m_preselection.y == row;
    }

    /**
     * Null for column, row or empty selections; tapDateButton relies on this to ignore the button
     * unless a date cell is selected.
     */
    @Override
    public ColumnType.CellType getSelectionCellType() {
        if (m_selection.isCell()) {
            return m_gridProvider.getColumnInfo(m_selection.x, m_selection.y).getCellType();
        }
        return null;
    }

    /**
     * Returns the machine to its initial UI. Clearing the selection also recomputes the default
     * message, which is then overwritten with NO_MESSAGE. m_selectionPrev is aligned so the next
     * selection notification reports no previous selection.
     */
    public void reset() {
        setSelection(GridSelection.forNoSelection());
        m_selectionPrev = m_selection;
        clearPreselection();
        // Assigned without raising the toolbar flag; the selection flag set above still makes
        // notifyChangedProperties send the toolbar value.
        m_toolbarState = OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR;
        setDefaultMessage(OnMessageChangeListener.GridMessage.NO_MESSAGE);
        // When the machine is already in NotLoaded, as during construction, enterState is not run
        // again, but the pending notifications are still sent.
        setNextState(m_stateNotLoaded);
    }

    /**
     * Bundle.getBundle returns null when the key is absent, in which case NotLoaded follows the
     * fresh-load path instead of restoring.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // only the bundle is kept here; the restore itself happens later.
        m_previousInstanceState = savedInstanceState.getBundle(BUNDLE_KEY_STATE_MACHINE);
    }

    /**
     * Maps saved ids back to a selection using only visible columns and rows, where -1 means not
     * visible or not found. Both found gives a cell, only the column gives a column selection,
     * only the row gives a row selection (with descendants if flagged), and neither gives null.
     * Example: a column id resolving to 3 and a row id resolving to -1 gives forColumn(3).
     */
    public final GridSelection selectionFromIds(long colId, long rowId, boolean includesDescendants)
    {
        int colIndex = m_gridProvider.getColumnIndexFromIdIfVisible(colId);
        int rowIndex = m_gridProvider.getRowIndexFromIdIfVisible(rowId);

        if (colIndex != -1 && rowIndex != -1) {
            return new GridSelection(colIndex, rowIndex);
        } else if (colIndex != -1) {
            return GridSelection.forColumn(colIndex);
        } else if (rowIndex != -1 && includesDescendants) {
            return GridSelection.forRowAndDescendants(rowIndex);
        } else if (rowIndex != -1) {
            return GridSelection.forRow(rowIndex);
        }

        return null;
    }

    /**
     * Fallback used whenever a saved state cannot be resumed. It applies the given selection,
     * scrolling to it if it has one, drops any preselection and lands in a plain CellSelection.
     */
    public final GridState resetInstanceState(final GridSelection selection)
    {
        setSelection(selection);
        setPreselection(GridSelection.forNoSelection());
        return new CellSelection();
    }

    /**
     * Rebuilds a state from the saved bundle once the grid has loaded. It resolves the saved ids,
     * works out whether the selected cell is editable, which picker its column uses and whether
     * unsaved changes survived. It then maps the saved state name to a resumable state; anything
     * that cannot be resumed safely falls back to CellSelection through resetInstanceState.
     */
    public final GridState restoreInstanceState(Bundle savedInstanceState)
    {
        GridSelection selection;
        GridSelection preselection;
        boolean preselectionStillVisible;
        boolean canEdit;
        boolean hasDatePicker;
        boolean hasDropdownPicker;
        boolean hasPendingChanges;
        GridStateName currentState;

        // Cleared so that the first selection notification after the restore reports neither a
        // previous selection nor a previous preselection.
        m_selectionPrev = GridSelection.forNoSelection();
        m_preselectionPrev = GridSelection.forNoSelection();

        // With no columns or no visible rows nothing can be selected, so the saved values are not
        // read at all.
        if (m_gridProvider.getColumnCount() == 0 || m_gridProvider.getVisibleRowCount() == 0) {
            return resetInstanceState(GridSelection.forNoSelection());
        }

        // Missing keys read as 0, the same value onSaveInstanceState writes for an absent axis.
        long selectionColumnId = savedInstanceState.getLong(BUNDLE_KEY_SELECTION_COLUMN, 0L);
        long selectionRowId = savedInstanceState.getLong(BUNDLE_KEY_SELECTION_ROW, 0L);
        boolean includesDescendants = savedInstanceState.getBoolean(BUNDLE_KEY_SELECTION_INCLUDES_DESCENDANTS, false);
        long preselectionColumnId = savedInstanceState.getLong(BUNDLE_KEY_PRESELECTION_COLUMN, 0L);
        long preselectionRowId = savedInstanceState.getLong(BUNDLE_KEY_PRESELECTION_ROW, 0L);
        boolean preselectionIncludesDescendants = savedInstanceState.getBoolean(BUNDLE_KEY_PRESELECTION_INCLUDES_DESCENDANTS, false);

        // Either result is null when neither of its ids resolves to a visible index.
        selection = selectionFromIds(selectionColumnId, selectionRowId, includesDescendants);
        preselection = selectionFromIds(preselectionColumnId, preselectionRowId, preselectionIncludesDescendants);

        // isVisibleGridSelection(null) is false, so a selection that can no longer be resolved is
        // replaced by the first visible cell rather than being left empty.
        if (!isVisibleGridSelection(selection)) {
            return resetInstanceState(new GridSelection(m_gridProvider.getFirstVisibleColumnIndex(),
                    m_gridProvider.getFirstVisibleRowIndex()));
        }

        // Applied without a scroll request; the fallbacks below pass m_selection to setSelection
        // again, which does request one when there is a selection.
        setSelectionDontScroll(selection);
        GridProvider.Editability editability = m_gridProvider.getEditability(m_selection);
        // All three flags are false for a row, column or empty selection, so a saved edit or
        // picker state on such a selection falls back to CellSelection.
        canEdit = m_selection.isCell() && editability != null && editability.isEditable();
        hasDropdownPicker = m_selection.isCell() && isDropdownRequired(m_gridProvider.getColumnInfo(m_selection.x, m_selection.y));
        hasDatePicker = m_selection.isCell() && acceptsDates(m_gridProvider.getColumnInfo(m_selection.x, m_selection.y));

        // Pending changes come from the provider, so the dirty states below resume only if the
        // unsaved value still exists after the screen was recreated.
        hasPendingChanges = m_gridProvider.hasPendingChanges();

        // A null or hidden preselection is dropped; an empty preselection counts as visible and is
        // simply kept empty.
        preselectionStillVisible = isVisibleGridSelection(preselection);

        if (preselectionStillVisible)
        {
            setPreselectionDontScroll(preselection);
        }
        else
        {
            setPreselectionDontScroll(GridSelection.forNoSelection());
        }

        // Restored before the state is chosen so a resumed state or a later error state can show
        // the same text again.
        m_saveErrorMessage = savedInstanceState.getString(BUNDLE_KEY_SAVE_ERROR_MESSAGE);
        currentState = (GridStateName) savedInstanceState.getSerializable(BUNDLE_KEY_CURRENT_STATE);

        // A bundle saved without a state name resumes as plain selection.
        if (currentState == null)
        {
            return resetInstanceState(m_selection);
        }

        // getLong is read only when the key is present, so a bundle without a filter id skips this
        // check.
        if (savedInstanceState.containsKey(BUNDLE_KEY_ACTIVE_FILTER_ID)
                && m_gridProvider.getActiveFilterId() != savedInstanceState.getLong(BUNDLE_KEY_ACTIVE_FILTER_ID))
        {
            // The saved state was taken under a different filter, so the saved selection may not
            // apply to the rows visible now; remeasure instead of restoring it.
            return new Remeasuring();
        }

        // Stable states are resumed, passing again through EnteringEditMode where the state needs
        // edit mode on the grid side; transient and busy states collapse to CellSelection with the
        // selection kept.
        switch (currentState)
        {
            // Edit states resume through EnteringEditMode(false, ...) so edit mode is entered
            // again before the edit state's enterState runs. A save that was in progress is not
            // repeated, so a pending preselection from it is dropped.
            case CELL_EDIT:
            case CELL_EDIT_SAVING:
            case CELL_EDIT_SAVING_ALLOW_INVALID:
                clearPreselection();
                return canEdit ? new EnteringEditMode(false, new CellEdit()) : resetInstanceState(m_selection);
            // Picker states also need a column of the matching kind. Example: if the column no
            // longer needs a dropdown, CELL_EDIT_WITH_DROPDOWN_PICKER falls back to CellSelection.
            case CELL_EDIT_WITH_DROPDOWN_PICKER:
                return canEdit && hasDropdownPicker ? new EnteringEditMode(false, new CellEditWithDropdownPicker()) : resetInstanceState(m_selection);
            // A picker over a selected cell needs only the picker, not editability, because no
            // edit bar is shown in that state.
            case CELL_SELECTION_WITH_DROPDOWN_PICKER:
                return hasDropdownPicker ? new EnteringEditMode(false, new CellSelectionWithDropdownPicker()) : resetInstanceState(m_selection);
            case CELL_EDIT_WITH_DATE_PICKER:
                return canEdit && hasDatePicker ? new EnteringEditMode(false, new CellEditWithDatePicker()) : resetInstanceState(m_selection);
            case CELL_SELECTION_WITH_DATE_PICKER:
                return hasDatePicker ? new EnteringEditMode(false, new CellSelectionWithDatePicker()) : resetInstanceState(m_selection);
            // Dirty and error states resume as dirty, and only when the unsaved change survived;
            // they are installed directly without EnteringEditMode, and the error itself is not
            // shown again, only m_saveErrorMessage is kept.
            case CELL_EDIT_DIRTY:
            case CELL_EDIT_SAVE_ERROR:
            case CELL_EDIT_DATA_VALIDATION_ERROR:
                clearPreselection();
                return canEdit && hasPendingChanges ? new CellEditDirty() : resetInstanceState(m_selection);
            // The selection-mode counterparts resume as CellSelectionDirty under the same two
            // conditions.
            case CELL_SELECTION_DIRTY:
            case CELL_SELECTION_SAVE_ERROR:
            case CELL_SELECTION_DATA_VALIDATION_ERROR:
                clearPreselection();
                return canEdit && hasPendingChanges ? new CellSelectionDirty() :  resetInstanceState(m_selection);
            case CELL_SELECTION_DIRTY_WITH_DROPDOWN_PICKER:
                return canEdit && hasPendingChanges && hasDropdownPicker ? new CellSelectionDirtyWithDropdownPicker() : resetInstanceState(m_selection);
            case CELL_EDIT_DIRTY_WITH_DATE_PICKER:
                return canEdit && hasPendingChanges && hasDatePicker ? new CellEditDirtyWithDatePicker() : resetInstanceState(m_selection);
            case CELL_SELECTION_DIRTY_WITH_DATE_PICKER:
                return canEdit && hasPendingChanges && hasDatePicker ? new CellSelectionDirtyWithDatePicker() : resetInstanceState(m_selection);
            // Plain selection resumes as is, keeping the preselection restored above.
            case CELL_SELECTION:
                return new CellSelection();
            // Clearing the preselection also drops the cut row, which the cut and paste states
            // keep there.
            case ROW_SELECTION_CUT_PROMPT:
            case ROW_SELECTION_PASTE_BUTTON:
                // Retain the selection but do not resume the cut/paste operation.
                m_toolbarState = OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR;
                clearPreselection();
                return new CellSelection();

            // None of these states can resume the work that was in progress, such as a refresh, a
            // row operation or a pending enter-edit response, so they fall back to plain selection
            // with the selection kept and the preselection cleared.
            case EXTERNAL_UPDATING:
            case REFRESHING:
            case CELL_SELECTION_SAVING:
            case CELL_SELECTION_SAVING_ALLOW_INVALID:
            case DELETING_ROW_FROM_TOOLBAR:
            case NO_VISIBLE_CONTENT_ADDING_ROW:
            case CELL_EDIT_ADDING_ROW:
            case CELL_SELECTION_ADDING_ROW:
            case ROW_SELECTION_MOVING_ROW:
            case DRAGGING_ROW:
            case INSERTING_ROW_ABOVE:
            case INSERTING_ROW_BELOW:
            case INDENTING_ROW:
            case OUTDENTING_ROW:
            case ENTERING_EDIT_MODE:
            case ENTERING_EDIT_MODE_FOR_DROPDOWN_PICKER:
            case LOCKING_ROW:
            case UNLOCKING_ROW:
            case LOCKING_COLUMN:
            case UNLOCKING_COLUMN:
            case NOT_LOADED:
            case DELAYED_BACK:
            case EDITING_ROW:
            case CELL_EDIT_SAVING_THEN_BOOLEAN_EDIT:
            case CELL_SELECTION_EXPANDING_ROW:
            case COLUMN_SELECTION_ADDING_ROW:
            case ROW_SELECTION_ADDING_ROW:
            case INSERTING_ROW_ABOVE_FROM_ROW_TOOLBAR:
            case INSERTING_ROW_BELOW_FROM_ROW_TOOLBAR:
            case COLUMN_UPDATING:
            case VALIDATE_INPUT:
            case CELL_SELECTION_WITH_EDIT_HYPERLINK:
                clearPreselection();
                return new CellSelection();
            // Waiting states enter edit mode again and then wait for the external result once
            // more. Barcode and location waits pass false, so no background operation is restored
            // on entry.
            case WAITING_FOR_BARCODE_CELL_SELECTION:
            case WAITING_FOR_LOCATION_CELL_SELECTION:
                return canEdit ? new EnteringEditMode(false, new WaitingForExternalResult(currentState, new CellSelection(), false)) : resetInstanceState(m_selection);
            case WAITING_FOR_BARCODE_CELL_EDIT:
            case WAITING_FOR_LOCATION_CELL_EDIT:
                return canEdit ? new EnteringEditMode(false, new WaitingForExternalResult(currentState, new CellEdit(), false)) : resetInstanceState(m_selection);
            case WAITING_FOR_BARCODE_CELL_EDIT_DIRTY:
            case WAITING_FOR_LOCATION_CELL_EDIT_DIRTY:
                return canEdit ? new EnteringEditMode(false, new WaitingForExternalResult(currentState, new CellEditDirty(), false)) : resetInstanceState(m_selection);
            // Image waits pass true, so WaitingForExternalResult.enterState asks handlers to
            // restore the background image operation.
            case WAITING_FOR_IMAGE_CELL_SELECTION:
                return canEdit ? new EnteringEditMode(false, new WaitingForExternalResult(GridStateName.WAITING_FOR_IMAGE_CELL_SELECTION, new CellSelection(), true)) : resetInstanceState(m_selection);
            case WAITING_FOR_IMAGE_CELL_SELECTION_WITH_DROPDOWN_PICKER:
                return canEdit ? new EnteringEditMode(false, new WaitingForExternalResult(GridStateName.WAITING_FOR_IMAGE_CELL_SELECTION_WITH_DROPDOWN_PICKER, new CellSelectionWithDropdownPicker(), true)) : resetInstanceState(m_selection);
            case WAITING_FOR_IMAGE_FROM_CELL_EDIT:
                return canEdit ? new EnteringEditMode(false, new WaitingForExternalResult(GridStateName.WAITING_FOR_IMAGE_FROM_CELL_EDIT, new CellEdit(), true)) : resetInstanceState(m_selection);
            case WAITING_FOR_IMAGE_FROM_CELL_EDIT_DIRTY:
                return canEdit ? new EnteringEditMode(false, new WaitingForExternalResult(GridStateName.WAITING_FOR_IMAGE_FROM_CELL_EDIT_DIRTY, new CellEditDirty(), true)) : resetInstanceState(m_selection);
            case WAITING_FOR_IMAGE_FROM_CELL_EDIT_WITH_DROPDOWN_PICKER:
                return canEdit ? new EnteringEditMode(false, new WaitingForExternalResult(GridStateName.WAITING_FOR_IMAGE_FROM_CELL_EDIT_WITH_DROPDOWN_PICKER, new CellEditWithDropdownPicker(), true)) : resetInstanceState(m_selection);
            case WAITING_FOR_IMAGE_FROM_CELL_EDIT_DIRTY_WITH_DROPDOWN_PICKER:
                return canEdit ? new EnteringEditMode(false, new WaitingForExternalResult(GridStateName.WAITING_FOR_IMAGE_FROM_CELL_EDIT_DIRTY_WITH_DROPDOWN_PICKER, new CellEditDirty(), true)) : resetInstanceState(m_selection);
            // Every GridStateName currently has a case above, so this is reached only when a name
            // is added without a restore rule.
            default:
                throw new IllegalStateException("unexpected state " + currentState + " in restoreInstanceState");
        }
    }

    /**
     * Writes the selection and preselection as ids, with 0 for an absent axis, plus their
     * descendant flags, the active filter, the save error text and the name of the current state,
     * all in one nested bundle. Example: a row selection at index 5 stores column 0 and the id of
     * row 5.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Bundle stateMachineBundle = new Bundle();

        // Cells and columns carry a column index; row and empty selections store 0.
        if (m_selection.isColumn() || m_selection.isCell()) {
            stateMachineBundle.putLong(BUNDLE_KEY_SELECTION_COLUMN, m_gridProvider.getColumnIdFromIndex(m_selection.x));
        } else {
            stateMachineBundle.putLong(BUNDLE_KEY_SELECTION_COLUMN, 0L);
        }
        if (m_selection.isRow() || m_selection.isCell()) {
            stateMachineBundle.putLong(BUNDLE_KEY_SELECTION_ROW, m_gridProvider.getRowIdFromIndex(m_selection.y));
        } else {
            stateMachineBundle.putLong(BUNDLE_KEY_SELECTION_ROW, 0L);
        }
        // Kept so that a row selection made with its descendants, as cut and drag use, is restored
        // the same way.
        stateMachineBundle.putBoolean(BUNDLE_KEY_SELECTION_INCLUDES_DESCENDANTS, m_selection.includesDescendantRows);

        if (m_preselection.isColumn() || m_preselection.isCell()) {
            stateMachineBundle.putLong(BUNDLE_KEY_PRESELECTION_COLUMN, m_gridProvider.getColumnIdFromIndex(m_preselection.x));
        } else {
            stateMachineBundle.putLong(BUNDLE_KEY_PRESELECTION_COLUMN, 0L);
        }
        if (m_preselection.isRow() || m_preselection.isCell()) {
            stateMachineBundle.putLong(BUNDLE_KEY_PRESELECTION_ROW, m_gridProvider.getRowIdFromIndex(m_preselection.y));
        } else {
            stateMachineBundle.putLong(BUNDLE_KEY_PRESELECTION_ROW, 0L);
        }
        stateMachineBundle.putBoolean(BUNDLE_KEY_PRESELECTION_INCLUDES_DESCENDANTS, m_preselection.includesDescendantRows);
        // Compared on restore so that a selection saved under another filter is not applied to a
        // different set of rows.
        stateMachineBundle.putLong(BUNDLE_KEY_ACTIVE_FILTER_ID, m_gridProvider.getActiveFilterId());
        stateMachineBundle.putString(BUNDLE_KEY_SAVE_ERROR_MESSAGE, m_saveErrorMessage);
        // Only the state's name is saved; its fields, such as next states and callbacks, are
        // rebuilt by restoreInstanceState.
        stateMachineBundle.putSerializable(BUNDLE_KEY_CURRENT_STATE, m_currentState.getName());
        outState.putBundle(BUNDLE_KEY_STATE_MACHINE, stateMachineBundle);
    }

    /**
     * Type accepted by the four-argument constructor; it declares no methods.
     */
    public interface BundleFactory
    {
    }

    //region GridStateMachine Lifecycle
    @Override
    public void restoreUIForCurrentState() {
        // Drop a selection that points at a hidden column or an invalid or hidden row.
        GridSelection selection = m_selection;
        // Index 0 on an axis means that axis is absent, so only positive indices are checked.
        // Example: a row selection (0, 7) is checked for row 7 only.
        int x = selection.x;
        int y = selection.y;
        if (x > 0 && !m_gridProvider.isVisibleGridColumn(x)
                || y > 0 && (!m_gridProvider.isValidGridRow(y) || !m_gridProvider.isVisibleGridRow(y))) {
            // Drops the selection and enters CellSelection; setNextState already sends one round
            // of notifications before the forced full round below.
            setNextState(resetInstanceState(GridSelection.forNoSelection()));
        }

        // All flags are forced so every listener receives the complete current UI state, whether
        // or not anything changed, for example after views were recreated.
        m_selectionStateHasChanged = true;
        m_keyboardStateHasChanged = true;
        m_toolbarStateHasChanged = true;
        m_defaultMessageHasChanged = true;
        m_pickerStateHasChanged = true;
        m_appBarStateHasChanged = true;

        // Notify and then clear, the same order setNextState uses; state machine listeners are not
        // told here.
        notifyChangedProperties();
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

    /**
     * Despite its name this registers edit bar state listeners, which notifyKeyboardChange calls
     * with m_editBarState.
     */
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
        // Listeners get the old and new values in one call; an empty preselection is passed as
        // null rather than as the empty selection object.
        m_selectionChangeListeners.forEachListener(onGridSelectionChangeListener ->
                onGridSelectionChangeListener.onSelectionChange(m_selectionStyle, m_selectionPrev, m_selection,
                        m_preselectionPrev.hasSelection() ? m_preselectionPrev : null,
                        m_preselection.hasSelection() ? m_preselection : null));
        // Snapshots are taken after notifying, so the next notification reports these values as
        // previous; reset and restoreInstanceState adjust the snapshots directly.
        m_selectionPrev = m_selection;
        m_preselectionPrev = m_preselection;
    }

    public final void notifyKeyboardChange() {
        Logger.w("GridState in notifyKeyboardChange: " + m_currentState);
        // Logs the current state at warning level on every edit bar notification before fanning
        // out.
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
        // Along with the picker state, listeners learn whether the current edit bar state shows
        // the edit bar.
        m_pickerStateHandlers.forEachListener(onPickerStateChangeListener ->
                onPickerStateChangeListener.onPickerStateChange(m_pickerState, m_editBarState.shouldShowEditBar()));
    }

    public final void notifyDefaultMessageChange() {
        m_messageListeners.forEachListener(onMessageChangeListener -> onMessageChangeListener.setDefaultMessage(m_defaultMessage));
    }

    //endregion

    //region Relay Actions via Listener Methods

    public final void requestAppendNewRow() {
        // Each request* method below calls the matching method on every registered
        // GridActionHandler in the calling thread; states that want a call deferred wrap it in
        // m_gridRequestDispatcher.dispatchRequest.
        m_gridActionHandlers.forEachListener(gridActionHandler -> gridActionHandler.appendNewRow());
    }

    public final void requestDisplayEditRow(final boolean createNewRow, final Long itemId) {
        m_gridActionHandlers.forEachListener(gridActionHandler -> gridActionHandler.showRowEditor(createNewRow, itemId));
    }

    public final void requestExpandRow(int rowIndex) {
        m_gridActionHandlers.forEachListener(gridActionHandler -> gridActionHandler.expandRow(rowIndex));
    }

    /**
     * Private because only CellSelection.promptForDeleteRow reaches it; the confirmed delete comes
     * back through deleteRow.
     */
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
        // A ClassCastException from a handler is rethrown as IllegalStateException carrying the
        // recent state names, the last selection change trace and, while entering edit mode, where
        // that state was created.
        try {
            m_gridActionHandlers.forEachListener(gridActionHandler ->
                    gridActionHandler.enterEditMode(m_selection.x, m_selection.y)
            );
        } catch (ClassCastException exception) {
            throw new IllegalStateException(getRecentStateInfoBlob(), exception);
        }
    }

    // Debug info: the recent states, the last selection mutation and, while entering edit mode,
    // the EnteringEditMode creation trace.
    public final String getRecentStateInfoBlob() {
        // Example text: the list prints as [CELL_SELECTION, ENTERING_EDIT_MODE, CELL_EDIT],
        // followed by the frames of the last selection change.
        String retval = m_recentStates.toString() + ","
                + "\nLast m_selection mutation:\n"
                + Arrays.toString(m_lastSelectionAccess);

        if (m_currentState instanceof EnteringEditMode) {
            retval += "\nEnteringEditMode creation trace: \n"
                    + ((EnteringEditMode) m_currentState).m_creationTrace;
        }
        return retval;
    }

    /**
     * Synchronous on purpose in several states: they call it directly so handlers leave edit mode
     * before a follow-up request is dispatched.
     */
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

    /**
     * save(false, ...) is the normal save; requestSaveAllowInvalidData passes true to keep data
     * that failed validation. enteringEditMode tells handlers whether the state after a successful
     * save enters edit mode again.
     */
    public final void requestSave(final Label origin, final boolean enteringEditMode) {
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

    /**
     * Active messages are shown on top of the default message; the timeout variant below dismisses
     * itself, the others stay until a dismiss request.
     */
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

    /**
     * These only set flags; the scroll itself is issued once, at the end of the transition, in
     * notifyChangedProperties.
     */
    public final void ensureSelectionVisible() {
        m_ensureSelectionVisible = true;
    }

    public final void ensurePreselectionVisible() {
        m_ensurePreselectionVisible = true;
    }

    public final void ensureSelectionVisibleDelayed() { m_ensureSelectionVisibleDelayed = true; }

    /**
     * Clears only the delayed flag, so a plain selection or preselection scroll set in the same
     * transition still happens, just without delay.
     */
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

    /**
     * Asks handlers to confirm saving first; the two callbacks come back into the machine as
     * saveThenRefresh or discardThenRefresh, which the then-current state handles.
     */
    public final void requestRefreshGridWithChanges(final Label origin) {
        m_gridActionHandlers.forEachListener(gridActionHandler ->
                gridActionHandler.promptForSaveConfirmation(
                        () -> saveThenRefresh(origin),
                        this::discardThenRefresh));
    }

    public final void requestRemeasureGrid() {
        m_gridActionHandlers.forEachListener(GridActionHandler::remeasureGrid);
    }

    /**
     * Back with unsaved changes: saving leads through saveThenExitGrid, discarding through
     * discardThenExitGrid, both ending in DelayedExitGrid in the dirty states.
     */
    public final void requestBackWithChanges() {
        m_gridActionHandlers.forEachListener(
                handler -> handler.promptForSaveConfirmation(this::saveThenBack, this::discardThenBack));
    }

    public final void requestHomeWithChanges(final Runnable action) {
        m_gridActionHandlers.forEachListener(
                handler -> handler.promptForSaveConfirmation(() -> saveThenAction(action), () -> discardThenAction(action)));
    }

    /**
     * Pairs the prompt with save and revert, so the choice is handled by whichever state is
     * current when the user answers.
     */
    public final void requestSaveOrDiscardChanges() {
        m_gridActionHandlers.forEachListener(
                handler -> handler.promptForSaveConfirmation(this::save, this::revert));
    }

    public final void requestExitGrid() {
        m_gridActionHandlers.forEachListener(GridActionHandler::exitGrid);
    }

    /**
     * With pending edits the dialog opens only after the choice in the prompt; the dirty states do
     * that through doSaveThenShowFilterDialog or by dispatching requestShowFilterDialog(false).
     */
    public final void requestShowFilterDialog(final boolean hasPendingEdits) {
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
        // The three scroll flags are not part of this reset; notifyChangedProperties clears those
        // itself after using them.
        m_keyboardStateHasChanged = false;
        m_toolbarStateHasChanged = false;
        m_defaultMessageHasChanged = false;
        m_pickerStateHasChanged = false;
        m_appBarStateHasChanged = false;
    }

    //-------------------------------------------------------------------------------------------
    // Events
    //-------------------------------------------------------------------------------------------

    @Override
    public void valueChanged(String newValue) {
        // Every event method below follows one pattern: ask the current state for the next state
        // and pass the result to setNextState, which runs enterState only when a different object
        // comes back.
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
        // When the edit bar's keyboard toggle is disabled the request is handled as a tap on the
        // selected cell instead. Example: in CellSelection a second tap on an editable text cell
        // enters edit mode.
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
        // rowIndex is not passed on; the states act on the row of the current selection.
        setNextState(m_currentState.insertRow(aboveSelection));
    }

    @Override
    public void promptForDeleteRow(int rowIndex) {
        setNextState(m_currentState.promptForDeleteRow());
    }

    @Override
    public void deleteRow(int rowIndex) {
        // As with insertRow, the row comes from the current selection, not from rowIndex.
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
        // The callback performs the actual column change once ColumnUpdating has entered.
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
        // An external action may go ahead only when no edit is requested, that is, no dirty style
        // and no visible edit bar with an enabled FAB.
        final boolean isActionEnabled = !isEditRequested();
        if (isActionEnabled) {
            // The state prepares by leaving edit mode or cancelling a cut; otherwise it is asked
            // to confirm save or discard and false is returned.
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

    @Override
    public boolean onBackPressed() {
        GridState nextState = m_currentState.onBackPressed();
        // A null from the state means back is not consumed (the GridState default), so false is
        // returned and setNextState is not called, which also means no notifications are sent.
        if (nextState != null) {
            setNextState(nextState);
            return true;
        }

        return false;
    }

    @Override
    public boolean onHomePressed(final Runnable actionOnHome) {
        // By default a state handles home as back; the dirty states instead prompt and run the
        // home action after the save or discard.
        GridState nextState = m_currentState.onHomePressed(actionOnHome);
        if (nextState != null) {
            setNextState(nextState);
            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        // Most states ignore pause; DraggingRow uses it to cancel the drag.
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
        // Tap handling is fully up to the state; see CellSelection.tapGridCell for how a second
        // tap on the same cell enters edit mode.
        setNextState(m_currentState.tapGridCell(column, row));
    }

    @Override
    public void singleTapGridCellConfirmed(int column, int row) {
        // Reported after a tap is confirmed not to be part of a double tap; CellSelection uses it
        // to open the date picker on a second tap.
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
        final ColumnType.CellType cellType = getSelectionCellType();
        // Ignored unless a date or project-date cell is selected; getSelectionCellType is null for
        // non-cell selections.
        if (!(cellType == ColumnType.CellType.DATE || cellType == ColumnType.CellType.PROJECT_DATE)) {
            return;
        }

        // The picker opens directly only when the keyboard toggle is enabled and the cell is
        // editable; otherwise the button is handled as a tap on the selected cell.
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
        // hiddenColumn lets CellSelection offer to unhide a column next to the tapped header
        // before falling back to a normal header tap.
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
        // Only CellSelection opens the row editor; other states ignore the request.
        setNextState(m_currentState.showRowEditor(createNewRow, existingRowId));
    }

    @Override
    public void touchOutsideContent() {
        // In picker states a touch outside the grid content dismisses the picker.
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

    /**
     * These six callbacks are invoked from the save or discard prompts raised by the
     * request*WithChanges methods.
     */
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
        // Back maps to the exit-grid handlers of the current state.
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
        // Counted before the state handles the response, and only for OK, whichever state receives
        // it.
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
        // Edit-mode responses are logged with their state transitions to follow the enter-edit
        // sequence.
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
        // Only CellSelection and ExternalUpdating react: the first enters ExternalUpdating on
        // UPDATING, the second leaves it on any other value.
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
        // Identity comparison: a state returning this stays put without running enterState again,
        // while a new instance of the same class, such as a fresh CellSelection, counts as a
        // transition.
        if (nextState != m_currentState) {
            Logger.v("EIG - GridStateMachineImpl.setNextState: old state is " + m_currentState + ", new state is " + nextState);
            m_currentState = nextState;
            // recordNewState reads m_currentState, so it must follow the assignment.
            recordNewState();
            // enterState usually calls the set* mutators, whose change flags are sent out by the
            // notification step below.
            m_currentState.enterState();
        } else {
            Logger.v("EIG - GridStateMachineImpl.setNextState: staying in state " + m_currentState);
        }

        // Runs on every call, including when staying, so flags raised by the event handler itself
        // are still delivered.
        notifyChangedProperties();

        // Told after the property listeners, so they see the properties already updated.
        m_stateMachineStateListeners.forEachListener(listener -> {
            listener.onStateChange();
        });
        // Cleared after all listeners run, so the next transition starts with no flags set.
        clearChangedPropertyFlags();
    }

    /**
     * Sends only the flagged properties. The toolbar is also sent on any selection change, even
     * with its own flag clear.
     */
    public final void notifyChangedProperties() {
        if (m_selectionStateHasChanged) {
            notifySelectionChange();
        }
        if (m_keyboardStateHasChanged) {
            notifyKeyboardChange();
        }
        // The toolbar follows the selection as well as its own flag, so a selection change alone
        // re-sends it.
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
        if (m_ensureSelectionVisibleDelayed) {
            // the keyboard was shown in this transition, so scroll to the
            // selection with a delay
            m_gridActionHandlers.forEachListener(handler -> handler.ensureSelectionVisible(m_selection, true));
        } else if (m_ensurePreselectionVisible) {
            // At most one scroll is issued per transition: the delayed selection scroll first,
            // then the preselection, then the plain selection; all three flags are cleared
            // afterwards.
            m_gridActionHandlers.forEachListener(handler -> handler.ensureSelectionVisible(m_preselection, false));
        } else if (m_ensureSelectionVisible) {
            m_gridActionHandlers.forEachListener(handler -> handler.ensureSelectionVisible(m_selection, false));
        }
        m_ensureSelectionVisibleDelayed = false;
        m_ensurePreselectionVisible = false;
        m_ensureSelectionVisible = false;
   }

    /**
     * Example: with [A, B, C] recorded, entering D gives [B, C, D].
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
        // The flag is raised even when the style is unchanged, which also causes a toolbar
        // notification.
        m_selectionStateHasChanged = true;
        m_selectionStyle           = selectionStyle;
    }

    // ---------------------------------------- Selection ---------------------------------------------------------
    public final void setSelection(final GridSelection selectionNew) {
        // Scrolls only when something is selected; clearing the selection never requests a scroll.
        setSelectionDontScroll(selectionNew);
        if (m_selection.hasSelection()) {
            ensureSelectionVisible();
        }
    }

    /**
     * Raw assignment that raises no change flag and leaves the default message alone;
     * RowSelectionMovingRow relies on the clearPreselection call that follows it to get the change
     * notified.
     */
    public final void setSelectionAndRecordChange(final GridSelection newSelection) {
        m_selection = newSelection;
        m_lastSelectionAccess = Thread.currentThread().getStackTrace();
    }

    /**
     * Convenience for callers that pass indices; (x, 0) gives a column selection and (0, y) a row
     * selection.
     */
    public final void setSelection(final int column, final int row) {
        setSelection(new GridSelection(column, row));
    }

    public final void setSelectionDontScroll(final GridSelection selectionNew) {
        // Compares coordinates only. Re-selecting the same non-editable cell shows its temporary
        // message again; example: tapping an already selected formula cell shows
        // CANNOT_BE_MODIFIED_FORMULA once more.
        if (m_selection.x == selectionNew.x && m_selection.y == selectionNew.y) {
            if (!isCellEditable(selectionNew.x, selectionNew.y)) {
                // reselecting a cell that can't be edited shows its message
                showMessageFromSelection();
            }
        }

        // Set before the assignment; the flag is only read when the transition ends, so the order
        // has no effect on what listeners see.
        m_selectionStateHasChanged = true;
        setSelectionAndRecordChange(selectionNew);
        // The computed message depends only on grid-level properties, not on the selected cell, so
        // it changes only when the grid's mode or content does.
        setDefaultMessage(defaultMessageFromSelection());
    }

    /**
     * The message is shown with a timeout and only for a visible selection, through the request
     * dispatcher rather than inline.
     */
    public final void showMessageFromSelection() {
        final OnMessageChangeListener.GridMessage message = temporaryMessageFromSelection();
        if (message != OnMessageChangeListener.GridMessage.NO_MESSAGE && isVisibleGridSelection(m_selection)) {
            m_gridRequestDispatcher.dispatchRequest(() -> requestShowActiveMessageWithTimeout(message));
        }
    }

    public final void setSelectionDontScroll(final int column, final int row) {
        setSelectionDontScroll(new GridSelection(column, row));
    }

    // ------------------------------------ Preselection --------------------------------------------------------
    public final void setPreselection(final GridSelection preselectionNew) {
        // Mirrors setSelection: only a non-empty preselection requests a scroll.
        setPreselectionDontScroll(preselectionNew);
        if (m_preselection.hasSelection()) {
            ensurePreselectionVisible();
        }
    }

    public final void setPreselection(final int column, final int row) {
        setPreselection(new GridSelection(column, row));
    }

    /**
     * Shares the selection flag, so preselection changes reach listeners in the same selection
     * notification.
     */
    public final void setPreselectionDontScroll(final GridSelection preselectionNew) {
        m_selectionStateHasChanged = true;
        m_preselection = preselectionNew;
    }

    /**
     * Used before leaving error and cut states so that no later save moves the selection to a
     * stale target.
     */
    public final void clearPreselection() {
        m_selectionStateHasChanged = true;
        m_preselection = GridSelection.forNoSelection();
    }

    // ----------------------------------- EditBar State ------------------------------------------------------

    public final void setEditBarState(final GridStateMachine.OnEditBarStateChangeListener.EditBarState editBarState) {
        // Only a change from hidden to shown schedules the delayed scroll; hiding the keyboard or
        // switching between two shown edit bar states does not.
        final boolean wasKeyboardShown = isKeyboardShown(m_editBarState);
        final boolean isKeyboardShown = isKeyboardShown(editBarState);
        if (!wasKeyboardShown && isKeyboardShown) {
            // if the keyboard visibility changed in this transition and we
            // need to scroll to the current selection, delay scrolling
            // to the cell so that we're guaranteed to see it
            ensureSelectionVisibleDelayed();
        }

        // Always raised, even when the edit bar state is unchanged.
        m_keyboardStateHasChanged = true;
        m_editBarState = editBarState;
    }

    // ----------------------------------- Toolbar State ------------------------------------------------------
    public final void setToolbarState(final GridStateMachine.OnToolbarStateChangeListener.ToolbarState toolbarState) {
        // Unlike the other setters, an unchanged toolbar value is a no-op and raises no flag.
        if (toolbarState == m_toolbarState) {
            return;
        }

        // Scrolls to the selection when a toolbar appears, except when switching between two grid
        // toolbars; example: moving from a non-grid toolbar to a grid toolbar scrolls, while
        // GRID_TOOLBAR to another grid toolbar does not.
        if (toolbarState != GridStateMachine.OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR &&
                (!toolbarState.isGridToolbar() || !m_toolbarState.isGridToolbar())) {
            ensureSelectionVisible();
        }

        m_toolbarStateHasChanged = true;
        m_toolbarState = toolbarState;
    }

    // ----------------------------------- Appbar State ------------------------------------------------------
    public final void setAppbarState(final GridStateMachine.OnAppbarStateChangeListener.AppbarState appbarState) {
        // The flag reflects only this call, so a later call with the same value in the same
        // transition clears it again.
        m_appBarStateHasChanged  = appbarState != m_appbarState;
        m_appbarState            = appbarState;
    }

    // ----------------------------------- Message ---------------------------------------------------------
    public final void setDefaultMessage(OnMessageChangeListener.GridMessage message) {
        // Always flagged, so listeners are told even when the same message is set again.
        m_defaultMessageHasChanged = true;
        m_defaultMessage = message;
    }

    // ----------------------------------- Picker state ------------------------------------------------------
    public final void setPickerState(final GridStateMachine.OnPickerStateChangeListener.PickerState pickerState) {
        // Raised when the picker state or the edit mode differs from the last call. isInEditMode
        // reads m_editBarState, so enterState methods set the edit bar before the picker for this
        // comparison to see the new edit bar.
        m_pickerStateHasChanged = pickerState != m_pickerState || m_pickerEditMode != isInEditMode();
        m_pickerState           = pickerState;
        m_pickerEditMode        = isInEditMode();
    }

    //region criteria

    public final OnMessageChangeListener.GridMessage defaultMessageFromSelection() {

        // Checked in priority order: comment-only grids (VIEW_ONLY for reports), view-only grids,
        // grids without rows, otherwise no message. Example: a comment-only report yields
        // VIEW_ONLY, not COMMENT_ONLY.
        if (m_gridProvider.isGridCommentOnly()) {
            return m_gridProvider.isReport() ? OnMessageChangeListener.GridMessage.VIEW_ONLY :
                    OnMessageChangeListener.GridMessage.COMMENT_ONLY;
        }

        if (m_gridProvider.isGridViewOnly()) {
            return OnMessageChangeListener.GridMessage.VIEW_ONLY;
        }

        if (m_gridProvider.getRowCount() == 0) {
            return OnMessageChangeListener.GridMessage.NO_GRID_CONTENT;
        }

        return OnMessageChangeListener.GridMessage.NO_MESSAGE;
    }

    /**
     * Picks a transient message that explains why the current selection cannot be edited; it is
     * shown by showMessageFromSelection.
     */
    public final OnMessageChangeListener.GridMessage temporaryMessageFromSelection() {

        // temporary messages are never returned for view only or comment only grids
        if (m_gridProvider.isGridViewOnly() || m_gridProvider.isGridCommentOnly()) {
            return OnMessageChangeListener.GridMessage.NO_MESSAGE;
        }

        GridProvider.Editability editability = m_gridProvider.getEditability(m_selection);
        // No editability information means no message.
        if (editability == null) {
            return OnMessageChangeListener.GridMessage.NO_MESSAGE;
        }

        // Locked is checked before the switch, and only a cell gets LOCKED; a locked row or column
        // selection gets no message.
        if (editability.isLocked()) {
            return m_selection.isCell() ? OnMessageChangeListener.GridMessage.LOCKED :
                    OnMessageChangeListener.GridMessage.NO_MESSAGE;
        }

        switch (editability) {
            case SYSTEM_GENERATED:
                return m_selection.isCell() ? OnMessageChangeListener.GridMessage.SYSTEM_GENERATED :
                        OnMessageChangeListener.GridMessage.NO_MESSAGE;
            // Baseline takes precedence over formulas. Example: a baseline column that is also a
            // formula column yields CANNOT_BE_MODIFIED_BASELINE; a plain cell holding a formula
            // yields CANNOT_BE_MODIFIED_FORMULA.
            case CANNOT_BE_MODIFIED:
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

        /**
         * Server refresh that selects the first visible cell afterwards instead of restoring the
         * saved selection.
         */
        public RefreshingResetSelection() {
            super(true, RefreshingReason.DEFAULT, true, false);
        }
    }

    /**
     * State for when refreshing occurs while already visible (pull to refresh, etc.)
     */
    public final class Refreshing extends RefreshingBase {
        /**
         * Server refresh with the DEFAULT reason that restores the saved selection by id, without
         * scrolling.
         */
        public Refreshing() {
            super(false, RefreshingReason.DEFAULT, true, false);
        }
    }

    //endregion state impl


    //region convenience do-actions that dispatch requests

    public final GridState doRefreshGridDiscardChanges() {
        // No revert request is sent here; the machine just moves to Refreshing.
        return new Refreshing();
    }

    /**
     * Overloads of the general builder below; each saves in selection mode and, unless a next
     * state is given, returns to a new CellSelection on success.
     */
    public final CellSaving cellSelectionSaving(final Label metricsLabel, final Runnable dispatchOnSuccess) {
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

    /**
     * Immediate saves keep a noninteractive grid toolbar during the save instead of hiding it;
     * used after an image, barcode or location is set from selection mode.
     */
    public final CellSaving cellSelectionSavingImmediately() {
        return cellSelectionSaving(false, new CellSelection(), Label.UNKNOWN, null, true);
    }

    /**
     * Refreshing is the success state, so a failed save leads to an error state and the refresh
     * does not happen.
     */
    public final GridState doSaveThenRefreshGridInSelectionMode(final Label metricsLabel) {
        return cellSelectionSaving(false, new Refreshing(), metricsLabel, null, false);
    }

    /**
     * Edit-mode variant. CellSaving's OK branch returns its next state when that state is a
     * RefreshingBase, so this refresh runs whether or not a preselection is pending.
     */
    public final GridState doSaveThenRefreshGridInEditMode(final Label metricsLabel) {
        return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, new Refreshing(), metricsLabel);
    }

    /**
     * The dialog is requested through dispatchOnSuccess, so it opens only after an OK save
     * response.
     */
    public final GridState doSaveThenShowFilterDialog() {
        return cellSelectionSaving(Label.FILTER_BAR_TAPPED, () -> requestShowFilterDialog(false));
    }

    /**
     * Leaves edit mode and follows the link in the calling thread, then lands in plain selection.
     */
    public final GridState doAbandonEditAndFollowLink(final CellHyperlink link) {
        requestExitEditMode();
        requestTapLink(link);
        return new CellSelection();
    }

    /**
     * Passes false for edit mode, so CellSaving's OK branch always continues with
     * nextStateOnSuccess; the state name records whether invalid data is allowed.
     */
    public final CellSaving cellSelectionSaving(boolean isAllowInvalid, final GridState nextStateOnSuccess, final Label metricsLabel, final Runnable dispatchOnSuccess, boolean isImmediate) {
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
        // awaitingRequest dispatches the camera or gallery launch. It is either run at once,
        // handed to ValidateInput to run when the user allows the input, or run by
        // EnteringEditMode once edit mode has been entered.
        Runnable startRequest, awaitingRequest = () -> {
            if (isFromCamera) {
                m_gridRequestDispatcher.dispatchRequest(() -> requestTakePhoto());
            } else {
                m_gridRequestDispatcher.dispatchRequest(() -> requestSelectImage());
            }
        };

        // Looked up once for the current selection; its validation flag decides whether
        // ValidateInput comes first.
        final GridProvider.ColumnInfo column = m_gridProvider.getColumnInfo(getSelectionColumn(), getSelectionRow());

        // with the edit bar shown we stay in edit mode; a validated column is validated before the request is made
        if (isKeyboardShown(m_editBarState)) {

            // is the column validated?
            if (column.isValidated()) {
                // Validated column with the keyboard shown: the launch waits for ValidateInput.
                // Allowing goes to the waiting state, cancelling returns to CellEdit or
                // CellEditDirty, and typing goes to CellEditDirty.
                waiting = wasDirty ? GridStateName.WAITING_FOR_IMAGE_FROM_CELL_EDIT_DIRTY : GridStateName.WAITING_FOR_IMAGE_FROM_CELL_EDIT;
                waitingNext = wasDirty ? new CellEditDirty() : new CellEdit();

                // validate before making the request
                return new ValidateInput(awaitingRequest, new WaitingForExternalResult(waiting, waitingNext), waitingNext, new CellEditDirty());
            } else {
                // was the cell dirty?
                if (wasDirty) {
                    // With the keyboard shown, dirty and picker pick the waiting name and the
                    // state after the result: both dirty cases return to CellEditDirty, a clean
                    // picker cell to CellEditWithDropdownPicker, and a clean cell to CellEdit.
                    if (wasPicker) {
                        startRequest = awaitingRequest;
                        waiting = GridStateName.WAITING_FOR_IMAGE_FROM_CELL_EDIT_DIRTY_WITH_DROPDOWN_PICKER;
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
            // Without the keyboard both cases return to CellSelection after the result; only the
            // state name records the picker.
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
        // From selection mode edit mode is entered first. For a validated column ValidateInput
        // becomes the next state and the launch runs only if the user allows, so EnteringEditMode
        // gets an empty callback; otherwise EnteringEditMode runs the launch when the enter-edit
        // response succeeds.
        if (column.isValidated()) {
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
        // Null editability counts as not editable.
        GridProvider.Editability editability = m_gridProvider.getEditability(new GridSelection(x_gridIndex, y_gridIndex));
        return editability != null && editability.isEditable();
    }

    /**
     * Used by enterState methods and taps so the FAB or edit bar is disabled on cells that cannot
     * be edited.
     */
    public final void setEditBarStatePerCellEditability(
            int x_gridColumn,
            int y_gridRow,
            GridStateMachine.OnEditBarStateChangeListener.EditBarState editableState,
            GridStateMachine.OnEditBarStateChangeListener.EditBarState nonEditableState) {
        setEditBarState(!isCellEditable(x_gridColumn, y_gridRow) ? nonEditableState : editableState);
    }

    /**
     * Uses the cells currently on screen, unlike the load and RefreshingResetSelection paths,
     * which use the first visible cell of the grid.
     */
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

        // With resync, RefreshingResetSelection selects the first visible cell after the refresh;
        // otherwise the cut row kept in the preselection is reselected before a plain refresh.
        if (!resync) {
            // set the selection to go back to the row that was cut
            setSelection(m_preselection.x, m_preselection.y);
            clearPreselection();
        }
        // Handlers undo the cut through the dispatcher after the selection has been restored.
        m_gridRequestDispatcher.dispatchRequest(() -> requestCancelCutRow());
        return resync ? new RefreshingResetSelection() : new Refreshing();
    }

    /**
     * After a target row was tapped the selection is the target, and the cut row is still in the
     * preselection; cancelling moves back to the cut row.
     */
    public final GridState doCancelCutAndPaste() {

        // set the selection to go back to the row that was cut
        setSelection(m_preselection.x, m_preselection.y);
        clearPreselection();

        // Go back to cell select and dispatch to UI.
        m_gridRequestDispatcher.dispatchRequest(() -> requestCancelCutRow());
        return new CellSelection();
    }

    /**
     * Cancels the cut, leaves edit mode and resets the default message for listeners, then follows
     * the link.
     */
    public final GridState doCancelCutRowAndFollowLink(CellHyperlink cellLink) {
        GridState ret = doCancelCutAndPaste();
        doPrepareExternalAction();
        requestTapLink(cellLink);
        return ret;
    }

    /**
     * Enters editing on a double tap of the selected cell, or only shows its message when it is
     * not editable; any other double tap leaves the given state unchanged.
     */
    public final GridState enterEditModeForDoubleTap(GridState currentState, int column, int row) {
        // if the double-tapped cell is not currently selected, just leave it alone
        if (column == m_selection.x && row == m_selection.y) {

            // if the double tapped cell is not editable, just show the message and leave it alone
            if (!isCellEditable(column, row)) {
                showMessageFromSelection();
            } else {
                // The dirty style carries over, so a double tap on a cell with an unsaved change
                // resumes dirty editing rather than starting clean.
                boolean isFromDirty = m_selectionStyle == GridStateMachine.OnGridSelectionChangeListener.SelectionStyle.DIRTY;

                // enter dropdown mode
                if (isDropdownRequired(m_gridProvider.getColumnInfo(column, row))) {
                    // showEditBarOnSuccess is true, so a picker column ends in an edit state with
                    // the edit bar shown.
                    return new EnteringEditModeForDropdownPicker(true, isFromDirty);
                }

                MetricsEvents
                        .makeUIAction(Action.EDIT_MODE_ENTERED, Label.DOUBLE_TAP)
                        .report();

                // The edit bar stays hidden while entering; CellEdit or CellEditDirty show it in
                // their own enterState.
                return new EnteringEditMode(false, isFromDirty ? new CellEditDirty() : new CellEdit());
            }
        }

        return currentState;
    }

    /**
     * Exits edit mode and tells message listeners directly, without setDefaultMessage, so
     * m_defaultMessage keeps its value.
     */
    public final void doPrepareExternalAction() {
        // exit edit mode
        requestExitEditMode();
        // set the default message to avoid edit messages
        m_messageListeners.forEachListener(s -> s.setDefaultMessage(OnMessageChangeListener.GridMessage.NO_MESSAGE));
    }

    /**
     * Moves to the next visible row below in the same column and then lets the current state
     * handle closeKeyboard. Dirty and error states pass true, so the move happens only after the
     * save that closeKeyboard starts succeeds. Example: selection on row 4, row 5 hidden, last
     * visible row 9: the loop stops on row 6.
     */
    public final GridState doPressReturnKey(boolean shouldPreselect) {
        int curRow = m_selection.y;

        final int maxRow = m_gridProvider.getLastVisibleRowIndex();
        // On or past the last visible row nothing moves, and only the keyboard is closed.
        if (maxRow > curRow) {
            do {
                ++curRow;
            }
            while (!m_gridProvider.isVisibleGridRow(curRow));

            if (shouldPreselect) {
                setPreselection(m_selection.x, curRow);
            } else {
                setSelection(m_selection.x, curRow);
            }
        }
        return m_currentState.closeKeyboard();
    }

    /**
     * Only when columns can be edited: selects the column, leaves edit mode and opens the column
     * editor; otherwise the state is unchanged.
     */
    public final GridState doDoubleTapColumnHeader(int columnIndex) {
        if (m_gridProvider.canEditColumns()) {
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
        // An empty selection counts as visible so it can be restored as is; only null fails
        // outright.
        if (selection == null) {
            return false;
        }
        if (!selection.hasSelection()) {
            return true;
        }
        if (selection.isColumn()) {
            return m_gridProvider.isVisibleGridColumn(selection.x);
        }
        // special case: if row only, no col present; still visible if row visible
        if (selection.isRow()) {
            // Rows must be both visible and valid; a column selection checks only the column.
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
        // Contact and symbol columns always need the picker; free-list columns only when they have
        // options. Example: a FREE_LIST column without options is edited as plain text.
        final ColumnType.CellType columnType = column.getCellType();
        return columnType == ColumnType.CellType.CONTACT_LIST || columnType == ColumnType.CellType.SYMBOL ||
                columnType == ColumnType.CellType.FREE_LIST && column.hasOptions();
    }

    /**
     * Unlike isDropdownRequired, free lists count whether or not they have options.
     */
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

    /**
     * Null is treated as not shown.
     */
    public final boolean isKeyboardShown(GridStateMachine.OnEditBarStateChangeListener.EditBarState editBarState) {
        return editBarState != null && editBarState.shouldShowEditBar();
    }

    /**
     * Only the row is compared, so a tap in another column of the same row reports
     * DIFFERENT_CELL_TAPPED_SAME_ROW.
     */
    public final Label differentCellTappedMetricsEventLabel(int row) {
        return (row == m_selection.y) ? Label.DIFFERENT_CELL_TAPPED_SAME_ROW : Label.DIFFERENT_CELL_TAPPED_NEW_ROW;
    }

    public final EnteringEditMode enterEditModeThenToggleBooleanSelect() {
        // the checkbox is toggled once edit mode has been entered
        return new EnteringEditMode(false, new CellSelectionDirty(), null, () -> requestToggleBoolean());
    }

    /**
     * Edit-mode variant: the edit bar is shown while entering, and the machine lands in
     * CellEditDirty after the toggle is requested.
     */
    public final EnteringEditMode enterEditModeThenToggleBooleanEdit() {
        return new EnteringEditMode(true, new CellEditDirty(), null, () -> requestToggleBoolean());
    }

    public final EnteringEditMode enterEditModeThenPasteClipboardText() {
        // the clipboard text is pasted once edit mode has been entered, with no toolbar shown
        return new EnteringEditMode(false, new CellSelectionDirty(), OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR,
                () -> requestPasteClipboardText());
    }

    // =============================================================================================
    // State: WaitingForExternalResult
    // =============================================================================================

    /**
     * Helper state used to wait for external state responses that can come back with
     * cancellation or error results.
     */
    public final class WaitingForExternalResult extends GridState {

        /**
         * Name reported while waiting, which also decides how restoreInstanceState resumes the
         * wait.
         */
        @NonNull
        public final GridStateName m_stateName;

        @NonNull
        public final GridState m_nextState;

        /**
         * True for image requests; on entry handlers are asked to restore the background image
         * operation, for example after the state was rebuilt by restoreInstanceState.
         */
        public final boolean m_shouldRestoreActivityResult;

        public WaitingForExternalResult(@NonNull GridStateName stateName, @NonNull GridState nextState) {

            this(stateName, nextState, false);
        }

        public WaitingForExternalResult(@NonNull GridStateName stateName, @NonNull GridState nextState, boolean shouldRestoreActivityResult) {

            m_stateName = stateName;

            m_nextState = nextState;

            m_shouldRestoreActivityResult = shouldRestoreActivityResult;
        }

        @Override
        public void enterState() {

            if (m_shouldRestoreActivityResult) {
                requestRestoreBackgroundImageOperation();
            }
        }

        @NonNull
        @Override
        public GridStateName getName() {

            return m_stateName;
        }

        /**
         * Image responses keep the machine waiting; handlers are only notified, and the wait ends
         * with setImage or cancelExternalRequest.
         */
        @NonNull
        @Override
        public GridState handleImageRequestResponseFailure() {

            m_gridRequestDispatcher.dispatchRequest(() -> requestNotifyImageRequestFailed());

            return this;
        }

        @NonNull
        @Override
        public GridState handleImageRequestResponseOk(@NonNull final LocalBitmap image) {

            m_gridRequestDispatcher.dispatchRequest(() -> requestNotifyImageRequestSuccess(image));

            return this;
        }

        @NonNull
        @Override
        public GridState setImage(@NonNull final GridImage image) {

            // Passed on to the machine's setImage so that m_nextState handles it, for example
            // CellEdit requests the image and moves to CellEditDirty. This needs the dispatcher to
            // run the request after setNextState has installed m_nextState.
            m_gridRequestDispatcher.dispatchRequest(() -> GridStateMachineImpl.this.setImage(image));
            return m_nextState;
        }

        @NonNull
        @Override
        public GridState setBarcode(@NonNull final Barcode barcode) {

            m_gridRequestDispatcher.dispatchRequest(() -> GridStateMachineImpl.this.setBarcode(barcode));
            return m_nextState;
        }

        @NonNull
        @Override
        public GridState setLocation(@NonNull final LocationData location) {

            m_gridRequestDispatcher.dispatchRequest(() -> GridStateMachineImpl.this.setLocation(location));
            return m_nextState;
        }

        /**
         * Cancelling returns to the state the wait came from without any data.
         */
        @NonNull
        @Override
        public GridState cancelExternalRequest() {

            return m_nextState;
        }

        /**
         * Allows the image to be set while the wait is in progress.
         */
        @Override
        public boolean canSetImage() {
            return true;
        }
    }

    // =============================================================================================
    // State: ValidateInput
    // =============================================================================================

    /**
     * State shown while entered input is invalid; the user may allow it, cancel or keep editing.
     */
    public final class ValidateInput extends GridState {

        @NonNull
        public final GridState m_nextStateAllow;

        @NonNull
        public final GridState m_nextStateCancel;

        @Nullable
        public final GridState m_nextStateEdit;

        /**
         * Runs when the input is allowed, before moving to m_nextStateAllow; doPickImage passes
         * the image launch here.
         */
        @NonNull
        public final Runnable m_actionOnAllow;

        public ValidateInput(@NonNull Runnable actionOnAllow, @NonNull GridState nextStateAllow, @NonNull GridState nextStateCancel) {

            this(actionOnAllow, nextStateAllow, nextStateCancel, null);
        }

        public ValidateInput(@NonNull Runnable actionOnAllow, @NonNull GridState nextStateAllow, @NonNull GridState nextStateCancel, @Nullable GridState nextStateEdit) {

            m_actionOnAllow = actionOnAllow;

            m_nextStateAllow = nextStateAllow;

            m_nextStateCancel = nextStateCancel;

            m_nextStateEdit = nextStateEdit;
        }

        @Override
        public void enterState() {

            // The INVALID style marks the cell as holding input that still needs a decision.
            setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.INVALID);

            setPickerState(OnPickerStateChangeListener.PickerState.HIDE);

            // Toolbar hidden while the keyboard is up, otherwise a disabled grid toolbar.
            setToolbarState(isKeyboardShown(m_editBarState) ? OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR : OnToolbarStateChangeListener.ToolbarState.GRID_TOOLBAR_DISABLED);

            // Cancels any delayed scroll requested in this transition, so a scroll to the invalid
            // cell, if requested, happens at once.
            ensureSelectionVisibleInstant();
        }

        @NonNull
        @Override
        public GridStateName getName() {
            return GridStateName.VALIDATE_INPUT;
        }

        @NonNull
        @Override
        public GridState allowInvalidData() {

            // The action runs before the state changes, so its dispatched launch is queued while
            // this state is still current.
            m_actionOnAllow.run();

            return m_nextStateAllow;
        }

        @NonNull
        @Override
        public GridState cancelInvalidData() {

            return m_nextStateCancel;
        }

        @Nullable
        @Override
        public GridState valueChanged(@Nullable String value) {
            // Any edit moves to m_nextStateEdit. When this state was built without an edit state,
            // it stays here.
            return m_nextStateEdit != null ? m_nextStateEdit : this;
        }

    }

    // =============================================================================================
    // Saved selection
    // =============================================================================================

    /**
     * Helper class to save a selection as row and column ids and restore it later.
     * An id of 0 means no row / no column.
     */
    public final class SavedSelection {

        /**
         * ID of the row that is saved as previously selected.
         */
        public long m_selectedRowId;

        /**
         * ID of the column that is saved
         * as previously selected.
         */
        public long m_selectedColumnId;

        /**
         * Empty 'default' constructor sets the selection to no row / no column.
         */
        public SavedSelection() {
            // Both ids 0: saveSelectionIds will capture the current selection when the owning
            // state enters.
            this(0L, 0L);
        }

        /**
         * Sets the selection id values to those given.
         */
        public SavedSelection(long rowId, long columnId) {
            m_selectedRowId = rowId;
            m_selectedColumnId = columnId;
        }


        /**
         * Restores the saved cell selection into the grid state machine if it
         * is still visible, otherwise clears the selection.
         */
        public void restoreSelectionFromIds(boolean scrollToSelectionAfterwards) {
            // With nothing selected at restore time, falls back to the top-left on-screen cell
            // instead of using the ids.
            if (!m_selection.hasSelection()) {
                resetSelection();
                return;
            }

            // An axis whose id is 0 stays at index 0. Example: a saved row selection (column id 0)
            // restores as (0, row), again a row selection.
            int rowIndex = 0;

            if (m_selectedRowId != 0) {
                rowIndex = m_gridProvider.getRowIndexFromIdIfVisible(m_selectedRowId);
            }

            int columnIndex = 0;

            if (m_selectedColumnId != 0) {
                columnIndex = m_gridProvider.getColumnIndexFromIdIfVisible(m_selectedColumnId);
            }

            // If either id is no longer visible the selection is cleared, without scrolling.
            if ((rowIndex == -1) || (columnIndex == -1)) {
                setSelectionDontScroll(GridSelection.forNoSelection());
            } else {

                GridSelection selection = new GridSelection(columnIndex, rowIndex);

                // A scrolling restore also hides the edit bar and FAB; Remeasuring and
                // RefreshingAndScrolling ask for it.
                if (scrollToSelectionAfterwards) {
                    setSelection(selection);
                    setEditBarState(OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_HIDDEN);
                } else {
                    setSelectionDontScroll(selection);
                }
            }
        }

        /**
         * Using the m_selection, get the row and column id,
         * persisting the values into this object's properties.
         */
        public void saveSelectionIds() {

            // these may have already been saved
            if ((m_selectedRowId == 0L) && (m_selectedColumnId == 0L)) {
                // Ids are captured only when none are stored, so a row id given to the constructor
                // survives. For RefreshingAndScrolling the column id then stays 0 and the restore
                // yields a row selection of the added row.
                m_selectedColumnId = ((m_selection.isCell() || m_selection.isColumn()) ? m_gridProvider.getColumnIdFromIndex(m_selection.x) : 0L);
                m_selectedRowId = ((m_selection.isCell() || m_selection.isRow()) ? m_gridProvider.getRowIdFromIndex(m_selection.y) : 0L);
            }
        }

    }

    /**
     * Used after the row editor added a row: refreshes from the server and then selects and
     * scrolls to that row by id.
     */
    public final class RefreshingAndScrolling extends RefreshingBase {
        public RefreshingAndScrolling(long rowId) {
            super(false, RefreshingReason.DEFAULT, true, true, rowId);
        }
    }

    /**
     * Refresh after a save reported that the object no longer exists.
     */
    public final class RefreshingRowNotFound extends RefreshingBase {
        public RefreshingRowNotFound() {
            super(false, RefreshingReason.ROW_NOT_FOUND, true, false);
        }
    }

    /**
     * Refresh after a save response could not be parsed.
     */
    public final class RefreshingInvalidResponse extends RefreshingBase {
        public RefreshingInvalidResponse() {
            super(false, RefreshingReason.RESPONSE_INVALID, true, false);
        }
    }

    /**
     * Chooses which refresh request RefreshingBase dispatches when loading from the server.
     */
    public enum RefreshingReason {
        DEFAULT,
        ROW_NOT_FOUND,
        RESPONSE_INVALID;
    }

    /**
     * Which rows are selected after a row update from the toolbar
     */
    public enum RowSelectionSpec {
        ABOVE_SELECTION,
        BELOW_SELECTION,
        SELECTION
    }

    /**
     * Shared busy state for refresh and remeasure. reinitSelection selects the first visible cell
     * afterwards instead of restoring the saved ids, refreshingReason picks the refresh request,
     * loadFromServer chooses refresh over remeasure, and scrollToSelectionAfterwards makes the
     * restore scroll. Every variant reports the name REFRESHING.
     */
    public class RefreshingBase extends GridState {
        public final SavedSelection m_savedSelection;

        public final boolean m_reinitSelection;
        public final RefreshingReason m_refreshingReason;
        public final boolean m_loadFromServer;
        public final boolean m_scrollToSelectionAfterwards;

        public RefreshingBase(boolean reinitSelection, RefreshingReason refreshingReason, boolean loadFromServer, boolean scrollToSelectionAfterwards) {
            // Row id 0 means the current selection is captured on entry instead.
            this(reinitSelection, refreshingReason, loadFromServer, scrollToSelectionAfterwards, 0);
        }

        public RefreshingBase(boolean reinitSelection, RefreshingReason refreshingReason, boolean loadFromServer, boolean scrollToSelectionAfterwards, long rowId) {
            m_reinitSelection = reinitSelection;
            m_refreshingReason = refreshingReason;
            m_loadFromServer = loadFromServer;
            m_scrollToSelectionAfterwards = scrollToSelectionAfterwards;
            m_savedSelection = new SavedSelection(rowId, 0);
        }

        @Override
        public GridStateName getName() {
            return GridStateName.REFRESHING;
        }

        @Override
        public void enterState() {
            // Ids are captured before the UI switches to busy, while m_selection is still the
            // user's; with reinit they are not needed.
            if (!m_reinitSelection)
                m_savedSelection.saveSelectionIds();

            // Busy style, a disabled FAB only for a cell selection, and a noninteractive toolbar
            // only when something is selected.
            setSelectionStyle(SelectionStyle.BUSY);

            // Show appropriate FAB
            setEditBarState(m_selection.isCell()
                    ? EditBarState.HIDDEN_FAB_DISABLED
                    : EditBarState.HIDDEN_FAB_HIDDEN);
            setToolbarState(m_selection.hasSelection()
                    ? ToolbarState.GRID_TOOLBAR_NONINTERACTIVE
                    : ToolbarState.NO_TOOLBAR);
            setPickerState(PickerState.HIDE);
            setAppbarState(AppbarState.SCROLLABLE_SHOW);

            setDefaultMessage(GridMessage.NO_MESSAGE);

            // Called in the calling thread, unlike the refresh or remeasure request below, which
            // goes through the dispatcher.
            requestExitEditMode();

            // Remeasuring is the only variant with loadFromServer false.
            if (!m_loadFromServer) {
                m_gridRequestDispatcher.dispatchRequest(() -> requestRemeasureGrid());
            } else {
                //noinspection EnumSwitchStatementWhichMissesCases
                switch (m_refreshingReason) {
                    case DEFAULT:
                        m_gridRequestDispatcher.dispatchRequest(() -> requestRefreshGrid());
                        break;

                    case ROW_NOT_FOUND:
                        m_gridRequestDispatcher.dispatchRequest(() -> requestRefreshGridRowNotFound());
                        break;

                    case RESPONSE_INVALID:
                        m_gridRequestDispatcher.dispatchRequest(() -> requestRefreshInvalidResponse());
                        break;
                }
            }
        }

        /**
         * Success and failure end the same way: a failed refresh still restores the selection and
         * returns to CellSelection.
         */
        @Override
        public GridState handleRefreshResponseOk() {
            return onDone();
        }

        @Override
        public GridState handleRefreshResponseFailure() {
            return onDone();
        }

        /**
         * Either selects the first visible cell or restores the saved ids, and in both cases
         * returns to plain selection.
         */
        public final GridState onDone() {
            if (m_reinitSelection) {
                setSelection(new GridSelection(m_gridProvider.getFirstVisibleColumnIndex(),
                        m_gridProvider.getFirstVisibleRowIndex()));
            } else {
                m_savedSelection.restoreSelectionFromIds(m_scrollToSelectionAfterwards);
            }
            return new CellSelection();
        }
    }

    /**
     * Busy state for a row operation started from the toolbar, such as insert, delete, indent or
     * lock. It records the selection as ids, shows m_message, dispatches m_action and on success
     * maps the ids back to a selection according to m_rowSelectionSpec.
     */
    public final class RowUpdatingFromToolbar extends GridState {
        public final GridStateName m_stateName;
        public final Runnable m_action;
        public final GridMessage m_message;
        /**
         * Shown with a timeout on success; when null the active message is dismissed instead.
         * Failure always dismisses immediately.
         */
        public final GridMessage m_terminationMessage;
        public final RowSelectionSpec m_rowSelectionSpec;
        /**
         * Ids of the selection at entry; 0 marks an absent axis, as in SavedSelection.
         */
        public long m_selectedRowId = 0;
        public long m_selectedColumnId = 0;

        public RowUpdatingFromToolbar(GridStateName stateName, final Runnable action, GridMessage message, final RowSelectionSpec rowSelectionSpec) {
            this(stateName, action, message, null, rowSelectionSpec);
        }

        public RowUpdatingFromToolbar(GridStateName stateName, final Runnable action, GridMessage message, GridMessage terminationMessage, final RowSelectionSpec rowSelectionSpec) {
            m_stateName = stateName;
            m_action = action;
            m_message = message;
            m_terminationMessage = terminationMessage;
            m_rowSelectionSpec = rowSelectionSpec;
        }

        @Override
        public GridStateName getName() {
            return m_stateName;
        }

        @Override
        public void enterState() {
            setSelectionStyle(SelectionStyle.BUSY);
            setEditBarState(EditBarState.HIDDEN_FAB_HIDDEN);
            setToolbarState(ToolbarState.GRID_TOOLBAR_NONINTERACTIVE);
            // Ids are captured before the action is dispatched, since the operation can change row
            // indices.
            saveSelectionIds();
            requestShowActiveMessage(m_message);

            // Initiate the operation on the row
            m_gridRequestDispatcher.dispatchRequest(m_action);
        }

        @Override
        public GridState handleRowOperationResponseOk() {
            // When the ids cannot be mapped back, the selection resets to the top-left on-screen
            // cell.
            if (!restoreSelectionFromIds()) {
                // Selection couldn't be restored, just reset it
                resetSelection();
            }

            if (m_terminationMessage != null) {
                requestShowActiveMessageWithTimeout(m_terminationMessage);
            } else {
                requestDismissActiveMessage();
            }

            return new CellSelection();
        }

        @Override
        public GridState handleRowOperationResponseFailure() {
            requestDismissActiveMessageImmediately();
            return new CellSelection();
        }

        /**
         * Example: start 4, row 5 hidden, row 6 visible gives 6; when nothing below is visible the
         * last visible row index is returned.
         */
        public final int getFirstVisibleRowBelow(int startingPos) {
            int pos = startingPos + 1;
            while (pos <= m_gridProvider.getLastVisibleRowIndex()) {
                if (m_gridProvider.isVisibleGridRow(pos)) {
                    return pos;
                }
                pos++;
            }
            return m_gridProvider.getLastVisibleRowIndex();
        }

        /**
         * Returns false with nothing selected, or when a stored id can no longer be mapped to a
         * visible index.
         */
        public final boolean restoreSelectionFromIds() {
            if (!m_selection.hasSelection()) {
                return false;
            }

            // Example, delete with the SELECTION spec: the row at index 8 is deleted, its id is
            // not found, so newY falls back to 8 and is clamped into the visible range; if the
            // last visible row is now 7, row 7 is selected.
            int newX = 0;
            int newY = 0;
            if (m_selectedRowId != 0)
                newY = m_gridProvider.getRowIndexFromIdIfVisible(m_selectedRowId);

            // If selectedId not found, then the row got deleted.  Use the current selection
            // to figure out the correct row to select.
            if (newY == -1 && m_gridProvider.getVisibleRowCount() > 0) {
                // A missing id means the row was removed; while rows remain, the old index is
                // reused.
                newY = m_selection.y;
            }


            // Index 0 marks no row, so nothing is adjusted then. ABOVE moves one row up unless
            // already on the first visible row, BELOW moves to the next visible row, SELECTION
            // only clamps. Example: if the original row now sits at 6, ABOVE picks 5 and BELOW the
            // first visible row after 6.
            if (newY != -1 && newY != 0) {
                // Select the row above, kept within the visible rows
                if (m_rowSelectionSpec == RowSelectionSpec.ABOVE_SELECTION && newY > m_gridProvider.getFirstVisibleRowIndex()) {
                    newY = Math.max(m_gridProvider.getFirstVisibleRowIndex(), Math.min(m_gridProvider.getLastVisibleRowIndex(), newY - 1));
                } else if (m_rowSelectionSpec == RowSelectionSpec.BELOW_SELECTION) {
                    newY = getFirstVisibleRowBelow(newY);
                } else if (m_rowSelectionSpec == RowSelectionSpec.SELECTION) {
                    newY = Math.max(m_gridProvider.getFirstVisibleRowIndex(), Math.min(m_gridProvider.getLastVisibleRowIndex(), newY));
                }
            }

            // If the indented row is no longer visible, select its parent instead
            if (m_message == GridMessage.INDENTING_ROW && !m_gridProvider.isVisibleGridRow(newY)) {
                newY = m_gridProvider.getParentRow(newY - 1);
            }

            // A column id of 0 leaves newX at 0, which gives a row selection.
            if (m_selectedColumnId != 0)
                newX = m_gridProvider.getColumnIndexFromIdIfVisible(m_selectedColumnId);

            // Any -1 fails the restore and the caller resets the selection instead.
            if (newY != -1 && newX != -1) {
                setSelection(new GridSelection(newX, newY));
                return true;
            }

            return false;
        }

        /**
         * Column and row ids are stored only for the axes the selection has; the other axis gets
         * 0.
         */
        public final void saveSelectionIds() {
            // Store the selection ids
            if (m_selection.isCell() || m_selection.isColumn()) {
                m_selectedColumnId = m_gridProvider.getColumnIdFromIndex(m_selection.x);
            } else {
                m_selectedColumnId = 0;
            }
            if (m_selection.isCell() || m_selection.isRow()) {
                m_selectedRowId = m_gridProvider.getRowIdFromIndex(m_selection.y);
            } else {
                m_selectedRowId = 0;
            }
        }
    }

    /**
     * First step of a cut and paste. Entering shows the cut style and prompt toolbar and asks
     * handlers to cut the selected row, whose position CellSelection.cutRow kept in the
     * preselection. Any tap on a row or cell then picks the row to paste above, unless pasting
     * there is blocked.
     */
    public final class RowSelectionCutPrompt extends GridState {
        @Override
        public GridStateName getName() {
            return GridStateName.ROW_SELECTION_CUT_PROMPT;
        }

        @Override
        public void enterState() {
            // The CUT_PASTE style stays through the paste button step, whose enterState changes
            // only the toolbar.
            setSelectionStyle(SelectionStyle.CUT_PASTE);
            setToolbarState(ToolbarState.CUT_PROMPT);
            m_gridRequestDispatcher.dispatchRequest(() -> requestCutRow(m_selection.y));
        }

        @Override
        public GridState tapRowHeader(int rowIndex) {
            // A permitted target becomes a row selection and advances to the paste button; a
            // blocked target is ignored and the prompt stays.
            if (!m_gridProvider.isPasteAboveBlocked(rowIndex)) {
                setSelection(0, rowIndex);
                return new RowSelectionPasteButton();
            } else {
                return this;
            }
        }

        @Override
        public GridState longPressRowHeader(int rowIndex) {
            return tapRowHeader(rowIndex);
        }

        @Override
        public GridState tapGridCell(int columnIndex, int rowIndex) {
            return tapRowHeader(rowIndex);
        }

        @Override
        public GridState tapLink(int columnIndex, int rowIndex, CellHyperlink hyperlink) {
            return doCancelCutRowAndFollowLink(hyperlink);
        }

        @Override
        public GridState tapGridCellBoolean(int columnIndex, int rowIndex) {
            return tapRowHeader(rowIndex);
        }

        @Override
        public GridState longPressGridCell(int columnIndex, int rowIndex) {
            return tapRowHeader(rowIndex);
        }

        /**
         * Adding a row is treated as a tap on row index getRowCount() + 1, one past the last row.
         */
        @Override
        public GridState tapAddNewRow(int rowIndex) {
            return tapRowHeader(m_gridProvider.getRowCount() + 1);
        }

        @Override
        public GridState tapGridCellExpand(int columnIndex, int rowIndex) {
            return tapRowHeader(rowIndex);
        }

        @Override
        public GridState onBackPressed() {
            // Back cancels the cut and reselects the row that was cut.
            return doCancelCutAndPaste();
        }

        /**
         * A refresh cancels the cut; reinitSelection chooses between selecting the first visible
         * cell and reselecting the cut row.
         */
        @Override
        public GridState refreshGrid(boolean reinitSelection, Label labelSource) {
            return doCancelCutAndPasteThenRefresh(reinitSelection);
        }

        /**
         * An external action cancels the cut first and then prepares as CellSelection would.
         */
        @Override
        public GridState prepareExternalAction() {
            GridState targetState = doCancelCutAndPaste();
            doPrepareExternalAction();
            return targetState;
        }
    }

    /**
     * Performs the paste: shows MOVING_ROW and asks handlers to paste above the selected row, then
     * adjusts the selection when the response arrives.
     */
    public final class RowSelectionMovingRow extends GridState {
        @Override
        public GridStateName getName() {
            return GridStateName.ROW_SELECTION_MOVING_ROW;
        }

        @Override
        public void enterState() {
            m_gridRequestDispatcher.dispatchRequest(() -> requestShowActiveMessage(GridMessage.MOVING_ROW));
            // Both requests go through the dispatcher, so the message is requested before the
            // paste.
            m_gridRequestDispatcher.dispatchRequest(() -> requestPasteRow(m_selection.y));
        }

        @Override
        public GridState handleRowOperationResponseOk() {
            // Dismiss the active message and update the selection.
            m_gridRequestDispatcher.dispatchRequest(() -> requestDismissActiveMessageImmediately());

            // If we are moving down, then every time we move down, the current selection becomes
            // _above_ the preselection. In that case we need to select one above current again.
            if (m_preselection.y < m_selection.y) {
                // Example: cut row at preselection 3, target row 8: 3 < 8, so the row found above
                // 8 becomes the selection.
                int newSelection = m_gridProvider.getFirstVisibleRowAboveCurrent(m_selection.y);
                // If we run out of rows above to select, deselect.
                if (newSelection != -1) {
                    // Raw assignment; the clearPreselection call below raises the selection flag
                    // that reports this change.
                    setSelectionAndRecordChange(GridSelection.forRow(newSelection));
                } else {
                    setSelectionAndRecordChange(GridSelection.forNoSelection());
                }
            }

            // Else if we are moving up, the current selection is already in the correct spot (i.e. the other row)

            clearPreselection();

            return new CellSelection();
        }

        /**
         * On failure both the selection and the preselection are cleared before returning to plain
         * selection.
         */
        @Override
        public GridState handleRowOperationResponseFailure() {
            m_gridRequestDispatcher.dispatchRequest(() -> requestDismissActiveMessageImmediately());

            // clear the selection
            clearPreselection();
            setSelection(GridSelection.forNoSelection());
            return new CellSelection();
        }
    }

    /**
     * Second step of a cut and paste: the paste toolbar is shown, further row taps change the
     * target without leaving the state, and pasteAboveSelectedRow starts the move.
     */
    public final class RowSelectionPasteButton extends GridState {
        @Override
        public GridStateName getName() {
            return GridStateName.ROW_SELECTION_PASTE_BUTTON;
        }

        @Override
        public void enterState() {
            // Only the toolbar changes; the CUT_PASTE style set by the cut prompt stays.
            setToolbarState(ToolbarState.PASTE_TOOLBAR);
        }

        @Override
        public GridState tapRowHeader(int row) {
            if (!m_gridProvider.isPasteAboveBlocked(row)) {
                setSelection(0, row);
            }
            // Stays in this state whether or not the tapped row was accepted as a target.
            return this;
        }

        @Override
        public GridState longPressRowHeader(int row) {
            return tapRowHeader(row);
        }

        @Override
        public GridState tapGridCell(int columnIndex, int row) {
            return tapRowHeader(row);
        }

        @Override
        public GridState tapLink(int columnIndex, int rowIndex, CellHyperlink hyperlink) {
            return doCancelCutRowAndFollowLink(hyperlink);
        }

        @Override
        public GridState tapGridCellBoolean(int columnIndex, int rowIndex) {
            return tapRowHeader(rowIndex);
        }

        @Override
        public GridState longPressGridCell(int columnIndex, int rowIndex) {
            return tapRowHeader(rowIndex);
        }

        @Override
        public GridState tapAddNewRow(int rowIndex) {
            return tapRowHeader(m_gridProvider.getRowCount() + 1);
        }

        @Override
        public GridState tapGridCellExpand(int columnIndex, int rowIndex) {
            return tapRowHeader(rowIndex);
        }

        /**
         * The move starts from the currently selected target row.
         */
        @Override
        public GridState pasteAboveSelectedRow() {
            return new RowSelectionMovingRow();
        }

        @Override
        public GridState onBackPressed() {
            return doCancelCutAndPaste();
        }

        @Override
        public GridState refreshGrid(boolean reinitSelection, Label label) {
            return doCancelCutAndPasteThenRefresh(reinitSelection);
        }

        @Override
        public GridState prepareExternalAction() {
            GridState targetState = doCancelCutAndPaste();
            doPrepareExternalAction();
            return targetState;
        }
    }

    /**
     * State machine states.
     */
    public enum GridStateName {
        /**
         * Names are also the persisted form of a state in the instance bundle, so renaming or
         * removing one changes what saved bundles restore to, and restoreInstanceState needs a
         * case for each.
         */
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

    /**
     * State before the grid has been loaded.
     */
    public final class NotLoaded extends GridState {
        /**
         * Initial state before the grid data has loaded; it only waits for handleLoadComplete.
         */
        public NotLoaded() {
        }

        @Override
        public GridStateName getName() {
            return GridStateName.NOT_LOADED;
        }

        @Override
        public void enterState() {
            setSelectionStyle(SelectionStyle.NORMAL);
            setEditBarState(EditBarState.HIDDEN_FAB_HIDDEN);
            setToolbarState(ToolbarState.NO_TOOLBAR);
        }

        @Override
        public GridState handleLoadComplete() {
            // A saved bundle is used once and then cleared, so a later load complete starts fresh;
            // otherwise the first visible cell is selected, or nothing when there are no visible
            // rows.
            if (m_previousInstanceState != null) {
                GridState state = restoreInstanceState(m_previousInstanceState);
                m_previousInstanceState = null;
                return state;
            }
            if (m_gridProvider.getVisibleRowCount() == 0) {
                setSelection(GridSelection.forNoSelection());
            } else {
                setSelection(m_gridProvider.getFirstVisibleColumnIndex(), m_gridProvider.getFirstVisibleRowIndex());
            }
            return new CellSelection();
        }
    }

    /**
     * Entered from CellSelection when the grid view model reports UPDATING. It shows the updating
     * style and the optional message, disables the edit bar, and waits until syncGridUpdateState
     * reports any other value.
     */
    public final class ExternalUpdating extends GridState {
        public final GridState m_nextStateSuccess;
        @Nullable public final OnMessageChangeListener.GridMessage m_stateUpdateMessage;
        public final SavedSelection m_savedSelection;

        public ExternalUpdating(GridState nextStateSuccess, @Nullable OnMessageChangeListener.GridMessage stateUpdateMessage) {
            m_nextStateSuccess = nextStateSuccess;
            m_stateUpdateMessage = stateUpdateMessage;
            m_savedSelection = new SavedSelection();
        }

        @Override
        public GridStateName getName() {
            return GridStateName.EXTERNAL_UPDATING;
        }

        @Override
        public void enterState() {
            // Ids are captured first, while m_selection still describes the user's selection.
            m_savedSelection.saveSelectionIds();
            setSelectionStyle(SelectionStyle.UPDATING);
            // With the edit bar shown the toolbar is hidden; otherwise it is noninteractive when
            // something is selected.
            if (m_editBarState.shouldShowEditBar()) {
                setToolbarState(ToolbarState.NO_TOOLBAR);
            } else {
                setToolbarState(m_selection.hasSelection() ?
                        ToolbarState.GRID_TOOLBAR_NONINTERACTIVE :
                        ToolbarState.NO_TOOLBAR);
            }
            // The disabled variant is derived from the current edit bar state before that state is
            // replaced.
            setEditBarState(m_editBarState.getDisabledState());

            if (m_stateUpdateMessage != null) {
                requestShowActiveMessage(m_stateUpdateMessage);
            }
        }

        @Override
        public GridState syncGridUpdateState(GridViewModel.GridUpdateState currentUpdateState,
                                             OnMessageChangeListener.GridMessage stateUpdateMessage) {
            // Any value other than UPDATING ends the wait: the selection is restored by id without
            // scrolling, the message is shown or dismissed, and m_nextStateSuccess resumes. That
            // is the CellSelection instance that created this state, so its enterState runs again
            // with its fields intact.
            if (currentUpdateState != GridViewModel.GridUpdateState.UPDATING) {
                m_savedSelection.restoreSelectionFromIds(false);

                if (stateUpdateMessage != null) {
                    requestShowActiveMessageWithTimeout(stateUpdateMessage);
                } else {
                    requestDismissActiveMessageImmediately();
                }

                return m_nextStateSuccess;
            } else {
                return this;
            }
        }
    }

    /** State while a row expansion request is pending. */
    public class ExpandRow extends GridState {
        public final GridStateName m_stateName;
        public final GridState m_nextStateFailure;  // state to return to when the expansion fails

        /**
         * stateName lets the caller choose how the busy state is reported, for example
         * CELL_SELECTION_EXPANDING_ROW.
         */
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
            // With the edit bar shown the toolbar is hidden, otherwise it is noninteractive.
            setSelectionStyle(SelectionStyle.BUSY);
            setToolbarState(m_editBarState.shouldShowEditBar() ?
                    ToolbarState.NO_TOOLBAR :
                    ToolbarState.GRID_TOOLBAR_NONINTERACTIVE);

            // The SAVING message is shown while the expansion runs and SAVED after it succeeds.
            m_gridRequestDispatcher.dispatchRequest(() -> requestShowActiveMessage(OnMessageChangeListener.GridMessage.SAVING));
            m_gridRequestDispatcher.dispatchRequest(() -> requestExpandRow(m_selection.y));
        }

        @Override
        public GridState handleRowOperationResponseOk() {
            m_gridRequestDispatcher.dispatchRequest(() -> requestShowActiveMessageWithTimeout(OnMessageChangeListener.GridMessage.SAVED));
            return new CellSelection();
        }

        /**
         * On failure the machine returns to m_nextStateFailure, which can be the very
         * CellSelection instance that started the expansion.
         */
        @Override
        public GridState handleRowOperationResponseFailure() {
            m_gridRequestDispatcher.dispatchRequest(() -> requestDismissActiveMessageImmediately());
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
        /**
         * Called by setNextState each time this object becomes current; the flags raised by its
         * setter calls are sent after it returns.
         */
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
            // Unlike the other defaults this acts: it asks for the filter dialog, with a save
            // prompt first when an edit is requested.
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
         * Capability queries default to false; the selection and edit states that allow the action
         * override them.
         */
        public boolean canSetImage() {
            return false;
        }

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
         * Null again means the event is not consumed.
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
            // A state that overrides tapGridCell therefore handles link taps in the same way
            // unless it also overrides tapLink.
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

    /**
     * Enters edit mode for a column that needs a picker. m_showEditBarOnSuccess and the contact
     * rules choose between the edit and selection picker states, and m_alreadyDirty keeps the
     * dirty variants.
     */
    public final class EnteringEditModeForDropdownPicker extends GridState {
        public final boolean m_showEditBarOnSuccess;
        public final boolean m_alreadyDirty;

        public EnteringEditModeForDropdownPicker(boolean showEditBarOnSuccess, boolean alreadyDirty) {
            super();
            m_showEditBarOnSuccess = showEditBarOnSuccess;
            m_alreadyDirty = alreadyDirty;
        }

        @Override
        public GridStateName getName() {
            return GridStateName.ENTERING_EDIT_MODE_FOR_DROPDOWN_PICKER;
        }

        /**
         * Entry keeps a hidden edit bar with an enabled FAB and a noninteractive toolbar until the
         * enter-edit response arrives.
         */
        @Override
        public void enterState() {
            setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.NORMAL);
            setEditBarState(OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_ENABLED);
            setToolbarState(OnToolbarStateChangeListener.ToolbarState.GRID_TOOLBAR_NONINTERACTIVE);
            setPickerState(OnPickerStateChangeListener.PickerState.HIDE);
            setAppbarState(OnAppbarStateChangeListener.AppbarState.SCROLLABLE_SHOW);
            GridProvider.ColumnInfo columnInfo = m_gridProvider.getColumnInfo(m_selection.x, m_selection.y);
            // contact lists without preferred contacts need the device contacts first
            if (!columnInfo.hasPreferredContacts() && columnInfo.getCellType() == ColumnType.CellType.CONTACT_LIST) {
                m_gridRequestDispatcher.dispatchRequest(
                        () -> requestContactsPermissions());
            } else {
                m_gridRequestDispatcher.dispatchRequest(
                        () -> requestEnterEditMode());
            }
        }

        /**
         * Continues with the enter-edit request once the permission request has been answered,
         * whatever the answer, and keeps waiting in this state.
         */
        @Override
        public GridState handleContactsPermissionsRequestResponse() {
            m_gridRequestDispatcher.dispatchRequest(
                    () -> requestEnterEditMode());
            return this;
        }

        @Override
        public GridState handleEnterEditModeResponseOk() {
            GridProvider.ColumnInfo columnInfo = m_gridProvider.getColumnInfo(m_selection.x, m_selection.y);
            // Precedence reads as (contact list without preferred contacts) or
            // m_showEditBarOnSuccess. Example: a contact column without preferred contacts opened
            // by a single tap still goes to an edit state.
            if (columnInfo.getCellType() == ColumnType.CellType.CONTACT_LIST
                    && !isContactWithPreferredOptions(columnInfo) || m_showEditBarOnSuccess) {
                return m_alreadyDirty ? new CellEditDirty() : new CellEditWithDropdownPicker();
            }
            return m_alreadyDirty ? new CellSelectionDirtyWithDropdownPicker() : new CellSelectionWithDropdownPicker();
        }

        /**
         * On failure the picker is not shown and plain selection resumes.
         */
        @Override
        public GridState handleEnterEditModeResponseFailure() {
            return new CellSelection();
        }
    }

    /**
     * Transitional state that asks handlers to enter edit mode and waits for the response. Success
     * runs the optional callback and then moves to m_nextStateSuccess; failure returns to plain
     * CellSelection.
     */
    public class EnteringEditMode extends GridState {
        public final boolean m_showEditBar;
        public final GridState m_nextStateSuccess;
        public final Runnable m_runOnEnterEditModeResponseOk;
        /**
         * Optional toolbar applied first in enterState; the toolbar set later in the same method,
         * which depends on m_showEditBar, is the value left in m_toolbarState.
         */
        public final OnToolbarStateChangeListener.ToolbarState m_onEnterToolbarState;
        /**
         * Stack of the code that created this state, printed by getRecentStateInfoBlob when
         * entering edit mode fails.
         */
        public String m_creationTrace;

        public EnteringEditMode(boolean showEditBar, GridState nextStateSuccess) {
            this(showEditBar, nextStateSuccess, null, null);
        }

        public EnteringEditMode(boolean showEditBar, GridState nextStateSuccess,
                OnToolbarStateChangeListener.ToolbarState onEnterToolbarState,
                Runnable onEnterEditModeOk) {
            super();
            m_showEditBar = showEditBar;
            m_nextStateSuccess = nextStateSuccess;
            m_runOnEnterEditModeResponseOk = onEnterEditModeOk;
            m_onEnterToolbarState = onEnterToolbarState;
            // where this state was created, kept for diagnostics
            m_creationTrace = Arrays.toString(Thread.currentThread().getStackTrace());
        }

        @Override
        public void enterState() {
            // The edit bar and app bar below follow m_showEditBar: shown with a hidden app bar, or
            // hidden with a scrollable app bar.
            if (m_onEnterToolbarState != null) {
                setToolbarState(m_onEnterToolbarState);
            }
            setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.NORMAL);
            setEditBarState(m_showEditBar ? OnEditBarStateChangeListener.EditBarState.ENABLED_FAB_ENABLED
                            : OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_ENABLED);
            setToolbarState(m_showEditBar ? OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR
                            : OnToolbarStateChangeListener.ToolbarState.GRID_TOOLBAR_NONINTERACTIVE);
            setPickerState(OnPickerStateChangeListener.PickerState.HIDE);
            setAppbarState(m_showEditBar ? OnAppbarStateChangeListener.AppbarState.NON_SCROLLABLE_HIDE
                            : OnAppbarStateChangeListener.AppbarState.SCROLLABLE_SHOW);
            // Dispatched last, after all UI setters, so the grid is switched to edit mode only
            // once this state has set up its UI.
            m_gridRequestDispatcher.dispatchRequest(
                    () -> requestEnterEditMode());
        }

        @Override
        public GridStateName getName() {
            return GridStateName.ENTERING_EDIT_MODE;
        }

        @Override
        public GridState handleEnterEditModeResponseOk() {
            // Runs before the next state becomes current. Example:
            // enterEditModeThenToggleBooleanSelect requests the toggle here and then lands in
            // CellSelectionDirty.
            if (m_runOnEnterEditModeResponseOk != null) {
                m_runOnEnterEditModeResponseOk.run();
            }
            return m_nextStateSuccess;
        }

        @Override
        public GridState handleEnterEditModeResponseFailure() {
            return new CellSelection();
        }

        /**
         * Cancelling is delegated to the pending next state, so a WaitingForExternalResult queued
         * behind this state ends the wait early by returning its own next state.
         */
        @Override
        public GridState cancelExternalRequest() {
            return m_nextStateSuccess.cancelExternalRequest();
        }

        /**
         * Image responses that arrive before the enter-edit response are forwarded to handlers
         * without leaving this state.
         */
        @Override
        public GridState handleImageRequestResponseFailure() {
            m_gridRequestDispatcher.dispatchRequest(
                    () -> requestNotifyImageRequestFailed());
            return this;
        }

        @Override
        public GridState handleImageRequestResponseOk(LocalBitmap image) {
            m_gridRequestDispatcher.dispatchRequest(() -> _lambda$handleImageRequestResponseOk$0(image));
            return this;
        }

        public final void _lambda$handleImageRequestResponseOk$0(LocalBitmap bitmap) {
            requestNotifyImageRequestSuccess(bitmap);
        }
    }

    /**
     * Shows the row editor and waits for it to be dismissed.
     */
    public final class EditRowState extends GridState {
        public final boolean m_createNewRow;
        public final Long m_existingRowId;

        public EditRowState(boolean createNewRow, Long existingRowId) {
            super();
            m_createNewRow = createNewRow;
            m_existingRowId = existingRowId;
        }

        @Override
        public GridStateName getName() {
            return GridStateName.EDITING_ROW;
        }

        @Override
        public void enterState() {
            m_gridRequestDispatcher.dispatchRequest(
                    () -> requestDisplayEditRow(m_createNewRow, m_existingRowId));
        }

        @Override
        public GridState refreshGrid(boolean reinitSelection, Label label) {
            // A refresh while the editor is open leaves this state like CellSelection would.
            return reinitSelection ? new RefreshingResetSelection() : new Refreshing();
        }

        /**
         * Any data change ends the wait and returns to plain selection.
         */
        @Override
        public GridState onDataChanged() {
            return new CellSelection();
        }

        @Override
        public GridState onEditRowDismissed(RowEditorController.GridStatus.Value gridStatus, Long addedRowId) {
            // RefreshNeeded refreshes, scrolling to an added row when there is one.
            if (gridStatus == RowEditorController.GridStatus.Value.RefreshNeeded) {
                if (addedRowId != null) {
                    return new RefreshingAndScrolling(addedRowId);
                }
                return new Refreshing();
            }
            // ReloadNeeded asks handlers to reload and keeps waiting here.
            if (gridStatus == RowEditorController.GridStatus.Value.ReloadNeeded) {
                m_gridActionHandlers.forEachListener(handler -> handler.reloadGrid());
                return this;
            }
            // Otherwise an added row that can be found by id becomes a row selection with the edit
            // bar hidden.
            if (addedRowId != null) {
                // Null when the id is not in the grid.
                Integer rowIndexFromId = m_gridProvider.getRowIndexFromId(addedRowId);
                if (rowIndexFromId != null) {
                    setSelection(0, rowIndexFromId);
                    setEditBarState(OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_HIDDEN);
                }
            }
            return new CellSelection();
        }
    }

    /**
     * Active while rows are dragged; ends with stopDraggingRows or a pause.
     */
    public final class DraggingRow extends GridState {
        public DraggingRow() {
            super();
        }

        @Override
        public GridStateName getName() {
            return GridStateName.DRAGGING_ROW;
        }

        @Override
        public void enterState() {
            // Assigned directly without the style flag. CellSelection.longPressRowHeader already
            // raised the selection flag in the same transition, so the new style still reaches
            // listeners.
            m_selectionStyle = OnGridSelectionChangeListener.SelectionStyle.CUT_PASTE;
            setEditBarState(OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_HIDDEN);
            setToolbarState(OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR);
        }

        /**
         * Pausing ends the drag as if it had no drop target.
         */
        @Override
        public GridState onPause() {
            return stopDraggingRows(GridSelection.forNoSelection());
        }

        @Override
        public GridState stopDraggingRows(GridSelection rowDropTarget) {
            // no drop target: the drag is cancelled and the dragged row stays selected
            if (!rowDropTarget.hasSelection()) {
                setSelection(GridSelection.forRow(m_selection.y));
                return new CellSelection();
            }
            // With a target, the MOVING_ROW message is shown, the target row is selected, and the
            // state stays until the row operation response arrives.
            m_gridRequestDispatcher.dispatchRequest(() -> _lambda$stopDraggingRows$0());
            setSelection(GridSelection.forRow(rowDropTarget.y));
            return this;
        }

        public final void _lambda$stopDraggingRows$0() {
            requestShowActiveMessage(OnMessageChangeListener.GridMessage.MOVING_ROW);
        }

        @Override
        public GridState handleRowOperationResponseOk() {
            m_gridRequestDispatcher.dispatchRequest(
                    () -> requestDismissActiveMessageImmediately());
            return new CellSelection();
        }

        @Override
        public GridState handleRowOperationResponseFailure() {
            m_gridRequestDispatcher.dispatchRequest(
                    () -> requestDismissActiveMessageImmediately());
            return new CellSelection();
        }
    }

    /**
     * Reached after a save confirmed at back, or directly when the change is discarded; entering
     * it asks handlers to exit the grid.
     */
    public final class DelayedExitGrid extends GridState {
        public DelayedExitGrid() {
            super();
        }

        @Override
        public GridStateName getName() {
            return GridStateName.DELAYED_BACK;
        }

        @Override
        public void enterState() {
            requestExitGrid();
        }
    }

    /**
     * Busy state for a column change whose work is performed by the caller's callback.
     */
    public final class ColumnUpdating extends GridState {
        public final OnMessageChangeListener.GridMessage m_message;
        public final OnMessageChangeListener.GridMessage m_successMessage;
        public final ColumnUpdateCallback m_action;
        public final int m_columnIndex;

        public ColumnUpdating(OnMessageChangeListener.GridMessage message,
                OnMessageChangeListener.GridMessage successMessage, ColumnUpdateCallback callback,
                int columnIndex) {
            super();
            m_message = message;
            m_successMessage = successMessage;
            m_action = callback;
            m_columnIndex = columnIndex;
        }

        @Override
        public GridStateName getName() {
            return GridStateName.COLUMN_UPDATING;
        }

        @Override
        public void enterState() {
            setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.BUSY);
            setToolbarState(OnToolbarStateChangeListener.ToolbarState.GRID_TOOLBAR_NONINTERACTIVE);
            requestShowActiveMessage(m_message);
            // The callback's performUpdate runs through the dispatcher after the busy UI is set.
            m_gridRequestDispatcher.dispatchRequest(m_action::performUpdate);
        }

        @Override
        public GridState handleColumnOperationResponseOk() {
            // Selects the updated column header; if that column is now hidden the selection is
            // cleared instead.
            setSelection(m_columnIndex, 0);
            if (m_gridProvider.isVisibleGridColumn(m_selection.x)) {
                ensureSelectionVisible();
            } else {
                setSelection(GridSelection.forNoSelection());
            }
            if (m_successMessage != null) {
                requestShowActiveMessageWithTimeout(m_successMessage);
            } else {
                requestDismissActiveMessage();
            }
            return new CellSelection();
        }

        @Override
        public GridState handleColumnOperationResponseFailure() {
            requestDismissActiveMessageImmediately();
            return new CellSelection();
        }
    }

    /**
     * Selection while the hyperlink editor is open; saving is immediate and allows invalid data.
     */
    public final class CellSelectionWithEditHyperlink extends GridState {
        public CellSelectionWithEditHyperlink() {
            super();
        }

        @Override
        public GridStateName getName() {
            return GridStateName.CELL_SELECTION_WITH_EDIT_HYPERLINK;
        }

        @Override
        public void enterState() {
            setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.NORMAL);
            setEditBarState(OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_HIDDEN);
            setToolbarState(OnToolbarStateChangeListener.ToolbarState.GRID_TOOLBAR_NONINTERACTIVE);
            setPickerState(OnPickerStateChangeListener.PickerState.HIDE);
            setToolbarState(OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR);
        }

        @Override
        public GridState save() {
            // The save is marked immediate and allows invalid data, then returns to plain
            // selection.
            return cellSelectionSaving(true,
                    new CellSelection(), Label.UNKNOWN, null, true);
        }

        @Override
        public GridState cancelEditHyperlink() {
            return new CellSelection();
        }
    }

    /**
     * Picker shown over a selected cell that is not being edited. Most taps close the picker,
     * leave edit mode and return to CellSelection; choosing a value makes the cell dirty and keeps
     * the picker open only for multi-select columns.
     */
    public final class CellSelectionWithDropdownPicker extends GridState
    {
        @Override
        public GridStateName getName()
        {
            return GridStateName.CELL_SELECTION_WITH_DROPDOWN_PICKER;
        }

        @Override
        public boolean canUpdateSheet()
        {
            return true;
        }

        @Override
        public boolean canSetImage()
        {
            return true;
        }

        @Override
        public void enterState()
        {
            setSelectionStyle( SelectionStyle.NORMAL );
            setEditBarState( EditBarState.HIDDEN_FAB_ENABLED );
            setToolbarState( ToolbarState.GRID_TOOLBAR );
            setPickerState( PickerState.SHOW_UNFILTERED );
            setAppbarState( AppbarState.SCROLLABLE_SHOW );
        }

        @Override
        public GridState tapGridCell( final int x, final int y )
        {
            // Any tap, including one on the same cell, closes the picker.
            setSelection( x, y );
            m_gridRequestDispatcher.dispatchRequest( () -> requestExitEditMode() );

            return new CellSelection();
        }

        @Override
        public GridState tapGridCellExpand( final int x, final int y )
        {
            setSelection( x, y );
            // ExpandRow falls back to a fresh CellSelection if the expansion fails.
            return new ExpandRow( GridStateName.CELL_SELECTION_EXPANDING_ROW, new CellSelection() );
        }

        @Override
        public GridState doubleTapGridCell( final int x, final int y )
        {
            return enterEditModeForDoubleTap( this, x, y );
        }

        @Override
        public GridState longPressGridCell( final int x, final int y )
        {
            setSelection( x, y );
            m_gridRequestDispatcher.dispatchRequest( () -> requestExpandGridToolbar() );
            return new CellSelection();
        }

        @Override
        public GridState tapAddNewRow( final int rowAddableColumn )
        {
            return new AddingRow( GridStateName.CELL_SELECTION_ADDING_ROW, rowAddableColumn, new CellSelection() );
        }

        @Override
        public GridState tapColumnHeader( final int x )
        {
            if( m_gridProvider.isVisibleGridColumn( x ) )
            {
                setSelection( x, 0 );
            }
            m_gridRequestDispatcher.dispatchRequest( () -> requestExitEditMode() );

            return new CellSelection();
        }

        @Override
        public GridState doubleTapColumnHeader( final int x )
        {
            return doDoubleTapColumnHeader( x );
        }

        @Override
        public GridState tapRowHeader( final int y )
        {
            setSelection( 0, y );
            m_gridRequestDispatcher.dispatchRequest( () -> requestExitEditMode() );

            return new CellSelection();
        }

        @Override
        public GridState longPressRowHeader( final int y )
        {
            return tapRowHeader( y );
        }

        @Override
        public GridState tapLink( final int x, final int y, final CellHyperlink link )
        {
            return doAbandonEditAndFollowLink( link );
        }

        @Override
        public GridState tapGridCellBoolean( final int x, final int y )
        {
            setSelection( x, y );
            m_gridRequestDispatcher.dispatchRequest( () -> requestExitEditMode() );
            showMessageFromSelection();
            return new CellSelection();
        }

        @Override
        public GridState touchOutsideContent()
        {
            return dismissDropdownPicker();
        }

        @Override
        public GridState onBackPressed()
        {
            return dismissDropdownPicker();
        }

        @Override
        public GridState dismissDropdownPicker()
        {
            return new CellSelection();
        }

        @Override
        public GridState valueChanged( final String newValue )
        {
            ColumnInfo column = m_gridProvider.getColumnInfo( m_selection.x, m_selection.y );

            // Multi-select columns stay in the picker as dirty; single-select columns close it.
            return isMultiSelect( column ) ? new CellSelectionDirtyWithDropdownPicker() : new CellSelectionDirty();
        }

        @Override
        public GridState setImage( final GridImage image )
        {
            m_gridRequestDispatcher.dispatchRequest( () -> requestSetImage( image ) );

            // The image request is dispatched and the change saved immediately.
            return cellSelectionSavingImmediately();
        }

        @Override
        public GridState takePhoto()
        {
            // No edit bar is shown here, so doPickImage enters edit mode first and waits as
            // WAITING_FOR_IMAGE_CELL_SELECTION_WITH_DROPDOWN_PICKER.
            return doPickImage( true, false, true );
        }

        @Override
        public GridState selectImage()
        {
            return doPickImage( false, false, true );
        }

        @Override
        public GridState openKeyboard()
        {
            // Opening the keyboard switches to the edit variant of the picker.
            return new CellEditWithDropdownPicker();
        }

        @Override
        public GridState refreshGrid( final boolean isOnline, final Label reason )
        {
            return doRefreshGridDiscardChanges();
        }

        @Override
        public GridState remeasureGrid()
        {
            return new Remeasuring();
        }

        @Override
        public GridState prepareExternalAction()
        {
            // Stays in the picker after preparing for the external action.
            doPrepareExternalAction();

            return this;
        }
    }

    /**
     * Date picker over a selected cell; the FAB is enabled only when the cell is editable.
     */
    public final class CellSelectionWithDatePicker extends GridState
    {
        @Override
        public GridStateName getName()
        {
            return GridStateName.CELL_SELECTION_WITH_DATE_PICKER;
        }

        @Override
        public void enterState()
        {
            setSelectionStyle( SelectionStyle.NORMAL );
            // The FAB follows the cell's editability; the edit bar itself stays hidden.
            setEditBarStatePerCellEditability( m_selection.x, m_selection.y, EditBarState.HIDDEN_FAB_ENABLED, EditBarState.HIDDEN_FAB_DISABLED );
            setToolbarState( ToolbarState.GRID_TOOLBAR_NONINTERACTIVE );
            setPickerState( PickerState.HIDE );
            setAppbarState( AppbarState.SCROLLABLE_SHOW );

            m_gridRequestDispatcher.dispatchRequest( () -> requestPresentDatePicker() );
        }

        @Override
        public boolean canUpdateSheet()
        {
            return true;
        }

        @Override
        public GridState valueChanged( final String newValue )
        {
            return new CellSelectionDirty();
        }

        @Override
        public GridState datePickerCancelled()
        {
            // Cancelling leaves edit mode and returns to plain selection.
            m_gridRequestDispatcher.dispatchRequest( () -> requestExitEditMode() );

            return new CellSelection();
        }
    }

    /**
     * Shown after a failed save in selection mode, with the unsaved value still pending. The user
     * can retry with the original label, revert, edit again or cancel. Tapping another cell
     * retries and moves there only if the retry succeeds.
     */
    public final class CellSelectionSaveError extends GridState
    {
        public final Label m_label;

        public CellSelectionSaveError( final Label label )
        {
            m_label = label;
        }

        @Override
        public GridStateName getName()
        {
            return GridStateName.CELL_SELECTION_SAVE_ERROR;
        }

        @Override
        public void enterState()
        {
            // The edit bar stays hidden but the FAB is enabled, so the user can open the keyboard
            // and fix the value.
            setSelectionStyle( SelectionStyle.ERROR );
            setEditBarState( EditBarState.HIDDEN_FAB_ENABLED );
            setToolbarState( ToolbarState.NO_TOOLBAR );
        }

        @Override
        public GridState changeReverted()
        {
            // Reverting clears the error text and the preselection before returning to plain
            // selection.
            MetricsEvents.makeUIAction( Action.SAVE_ERROR_REVERTED ).report();

            m_saveErrorMessage = null;
            clearPreselection();

            m_gridRequestDispatcher.dispatchRequest( () -> requestShowActiveMessageWithTimeout( OnMessageChangeListener.GridMessage.CHANGES_REVERTED ) );

            return new CellSelection();
        }

        @Override
        public GridState openKeyboard()
        {
            MetricsEvents.makeUIAction( Action.SAVE_ERROR_CELL_EDITED ).report();

            m_saveErrorMessage = null;
            clearPreselection();

            return new CellEditDirty();
        }

        @Override
        public GridState retrySaveError()
        {
            m_saveErrorMessage = null;

            // The retry reuses the metrics label of the original save.
            return cellSelectionSaving( m_label );
        }

        @Override
        public GridState cancelSaveError()
        {
            // Leaves edit mode in the calling thread before returning to plain selection.
            requestExitEditMode();
            m_saveErrorMessage = null;
            clearPreselection();

            return new CellSelection();
        }

        @Override
        public GridState onBackPressed()
        {
            return cancelSaveError();
        }

        @Override
        public GridState tapAddNewRow( final int rowAddableColumn )
        {
            // Treated as a retry of the failed save.
            m_saveErrorMessage = null;
            return retrySaveError();
        }

        @Override
        public GridState tapGridCell( final int x, final int y )
        {
            m_saveErrorMessage = null;
            // The same cell reopens editing with the change still dirty; another cell becomes the
            // preselection for the retry.
            if( ( m_selection.x == x ) && ( m_selection.y == y ) )
            {
                MetricsEvents.makeUIAction( Action.SAVE_ERROR_CELL_EDITED ).report();
                clearPreselection();
                return new CellEditDirty();
            }
            MetricsEvents.makeUIAction( Action.SAVE_ERROR_DIFFERENT_CELL_TAPPED ).report();
            // The retry's CellSaving moves the selection here if it succeeds.
            setPreselection( x, y );
            return retrySaveError();
        }

        @Override
        public GridState tapGridCellExpand( final int x, final int y )
        {
            m_saveErrorMessage = null;
            return retrySaveError();
        }

        @Override
        public GridState tapGridCellBoolean( final int x, final int y )
        {
            m_saveErrorMessage = null;
            if( ( m_selection.x == x ) && ( m_selection.y == y ) )
            {
                MetricsEvents.makeUIAction( Action.SAVE_ERROR_CELL_EDITED ).report();
                clearPreselection();
                return new CellEditDirty();
            }
            setPreselection( x, y );
            return retrySaveError();
        }

        @Override
        public GridState tapColumnHeader( final int x )
        {
            m_saveErrorMessage = null;
            return retrySaveError();
        }

        @Override
        public GridState tapRowHeader( final int y )
        {
            m_saveErrorMessage = null;
            return retrySaveError();
        }

        @Override
        public GridState longPressRowHeader( final int y )
        {
            return tapRowHeader( y );
        }

        @Override
        public GridState refreshGrid( final boolean isOnline, final Label reason )
        {
            // A refresh here prompts to save or discard first; the answer comes back through
            // saveThenRefresh or discardThenRefresh.
            requestRefreshGridWithChanges( ( ( reason != null ) ? reason : Label.UNKNOWN ) );
            return this;
        }

        @Override
        public GridState saveThenRefresh( final Label label )
        {
            return doSaveThenRefreshGridInSelectionMode( label );
        }

        @Override
        public GridState discardThenRefresh()
        {
            // Discarding drops the preselection before the refresh so no stale target is applied.
            clearPreselection();
            return doRefreshGridDiscardChanges();
        }

        @Override
        public GridState tapErrorBar()
        {
            requestShowErrorBottomSheet();
            return this;
        }
    }

    /**
     * The idle state: a cell, row, column or nothing is selected, with the grid toolbar shown. A
     * first tap selects; a second tap on an editable selected cell enters edit mode or opens the
     * picker, and toolbar actions start the row, column and external input flows.
     */
    public class CellSelection extends GridState {
        /**
         * saved column ID for the selected cell - used when column ordering changes while in this state
         */
        public long m_selectedColumnId = 0L;

        /**
         * Set by each tapGridCell and read by singleTapGridCellConfirmed to tell a second tap on
         * the same cell from a first one.
         */
        public boolean m_cellSelectionChanged = false;

        @Override
        public GridStateName getName() {
            return GridStateName.CELL_SELECTION;
        }

        @Override
        public void enterState() {
            // Set selection style
            setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.NORMAL);

            // Cells get the FAB according to their editability; row, column and empty selections
            // hide it.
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
            // A refresh from here needs no save prompt because nothing is dirty.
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
            // A value change from plain selection enters edit mode and lands in
            // CellSelectionDirty.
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
            // Picker columns open the picker in edit mode; other columns enter CellEdit, and the
            // metrics event is reported first.
            if (isDropdownRequired(cellInfo)) {
                return new EnteringEditModeForDropdownPicker(true, false);
            } else {
                MetricsEvents.makeUIAction(Action.EDIT_MODE_ENTERED, Label.KEYBOARD_ICON_TAPPED).report();
                return new EnteringEditMode(false, new CellEdit());
            }
        }

        @Override
        public GridState setImage(GridImage gridImage) {
            // Hands the image to handlers and then saves immediately.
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

            // Dismissed in the calling thread, so a message from the previous tap is gone even if
            // this tap changes nothing.
            requestDismissActiveMessageImmediately();

            final boolean columnChanged = m_selection.x != x;
            final boolean rowChanged = m_selection.y != y;

            m_cellSelectionChanged = columnChanged || rowChanged;

            // A second tap on the same editable cell enters editing: picker columns open the
            // picker, date columns stay here and open the date picker in
            // singleTapGridCellConfirmed, and other columns enter CellEdit.
            if (!m_cellSelectionChanged && GridStateMachineImpl.this.isCellEditable(x, y)) {
                final GridProvider.ColumnInfo columnInfo = m_gridProvider.getColumnInfo(x, y);

                final ColumnType.CellType type = columnInfo.getCellType();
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
                // A first tap, or a tap on a non-editable cell, only moves the selection. Example:
                // tapping (2,5) with (2,4) selected sets rowChanged, so (2,5) is selected and its
                // FAB follows its editability.
                GridStateMachineImpl.this.setSelection(x, y);
                setEditBarStatePerCellEditability(m_selection.x, m_selection.y, OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_ENABLED,
                        OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_DISABLED);
            }

            return this;
        }

        @Override
        public GridState singleTapGridCellConfirmed(int x, int y) {
            // A confirmed single tap on an already selected, editable date cell enters edit mode
            // and shows the date picker.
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
            // On failure ExpandRow returns to this same instance, so its stored column id and
            // change flag survive.
            return new ExpandRow(GridStateName.CELL_SELECTION_EXPANDING_ROW, this);
        }

        @Override
        public GridState tapLink(int x, int y, CellHyperlink hyperlink) {
            // Following a link leaves the selection and the state as they are.
            requestTapLink(hyperlink);
            return this;
        }

        @Override
        public GridState tapGridCellBoolean(int x, int y) {
            // A boolean tap selects the cell if needed, updates its FAB, shows its message and,
            // when editable, enters edit mode to toggle it.
            if (x != m_selection.x || y != m_selection.y) {
                GridStateMachineImpl.this.setSelection(x, y);
            }
            setEditBarStatePerCellEditability(m_selection.x, m_selection.y, OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_ENABLED,
                    OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_DISABLED);
            showMessageFromSelection();
            return GridStateMachineImpl.this.isCellEditable(x, y) ? enterEditModeThenToggleBooleanSelect() : this;
        }

        @Override
        public GridState tapDateButton() {
            return new EnteringEditMode(false, new CellSelectionWithDatePicker());
        }

        @Override
        public GridState tapColumnHeaderWithHidden(int x, int hiddenColumnId) {
            // A tap next to a hidden column offers to unhide it when allowed; otherwise it is a
            // plain header tap.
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
            if (GridStateMachineImpl.this.m_gridProvider.isVisibleGridColumn(x)) {
                GridStateMachineImpl.this.setSelection(x, 0);
            }

            // A column selection has no cell to edit, so the FAB is hidden.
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
            // Both inserts go through RowUpdatingFromToolbar so the selection can be mapped back
            // after the rows shift; above selects the row above the original, below the next
            // visible row.
            if (above) {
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

            // Selected with descendants, as cutRow does for the preselection.
            setSelection(GridSelection.forRowAndDescendants(rowNum));

            // Ask to enter drag-row mode.
            m_gridRequestDispatcher.dispatchRequest(() -> requestStartDraggingRows(rowNum));
            return new DraggingRow();
        }

        @Override
        public GridState promptForDeleteRow() {
            m_gridRequestDispatcher.dispatchRequest(() -> requestDeleteRowConfirmation(m_selection.y));
            return this;
        }

        @Override
        public GridState deleteRow() {
            // Delete uses the SELECTION spec: the old index is reused and clamped when the deleted
            // row's id is gone.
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

            // The column update is reported with the SAVING message while it runs.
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
            // The cut row and its descendants are kept in the preselection, which the cut and
            // paste states use to restore it on cancel.
            setPreselectionDontScroll(GridSelection.forRowAndDescendants(m_selection.y));
            return new RowSelectionCutPrompt();
        }

        @Override
        public GridState handleLoadComplete() {
            // After a reload a column selection is looked up again from the id stored by
            // handleColumnOperationResponseOk; if that fails or no id was stored, the selection
            // resets to the top-left on-screen cell, and the stored id is then cleared.
            if (m_selection.isColumn()) {
                if (!restoreColumnSelectionFromId()) {
                    GridStateMachineImpl.this.resetSelection();
                }
                // cancel saved column ID
                m_selectedColumnId = 0L;
            }

            // Recomputed because the grid's mode or row count can change with a load.
            setDefaultMessage(defaultMessageFromSelection());

            return this;
        }

        @Override
        public GridState handleColumnOperationResponseOk() {
            // Stores the column id so a later load can find the column again after the order
            // changes; a column that is now hidden resets the selection.
            if (GridStateMachineImpl.this.m_gridProvider.isVisibleGridColumn(m_selection.x)) {
                m_selectedColumnId = GridStateMachineImpl.this.m_gridProvider.getColumnIdFromIndex(m_selection.x);
            } else {
                GridStateMachineImpl.this.resetSelection();
            }

            return this;
        }

        @Override
        public GridState syncGridUpdateState(GridViewModel.GridUpdateState currentUpdateState, OnMessageChangeListener.GridMessage updateStateMessage) {
            // Passes this instance as the state to resume, so the same object comes back after the
            // update.
            if (currentUpdateState == GridViewModel.GridUpdateState.UPDATING) {
                return new ExternalUpdating(this, updateStateMessage);
            }
            return this;
        }

        @Override
        public GridState prepareExternalAction() {
            // Prepares for the external action without leaving selection mode.
            doPrepareExternalAction();
            return this;
        }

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
            return cellSelectionSavingImmediately();
        }

        @Override
        public GridState selectLocation() {
            // The location picker launches only after edit mode is entered. Its result comes back
            // through WaitingForExternalResult to a new CellSelection, whose setLocation saves
            // immediately.
            CellSelection afterSaveState = new CellSelection();
            GridState resultState = new WaitingForExternalResult(GridStateName.WAITING_FOR_LOCATION_CELL_SELECTION, afterSaveState);
            return new EnteringEditMode(false,
                resultState, ToolbarState.NO_TOOLBAR,
                // Runs once edit mode has been entered.
                () -> m_gridRequestDispatcher.dispatchRequest(() -> requestSelectLocation()));
        }

        @Override
        public GridState scanBarcode() {
            // Same flow as selectLocation, with the barcode scanner.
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
            // When a data change hides the selected cell, row or column, the selection is cleared
            // and the FAB hidden.
            if (!isVisibleGridSelection(m_selection)) {
                setSelection(GridSelection.forNoSelection());
                setEditBarState(EditBarState.HIDDEN_FAB_HIDDEN);
            }
            return this;
        }

        @Override
        public GridState editHyperlink() {
            // Empty action for ValidateInput's allow path; the hyperlink editor is opened by the
            // EnteringEditMode callback instead.
            Runnable runnableInValidInput = () -> {};
            GridProvider.ColumnInfo columnInfo = m_gridProvider.getColumnInfo(getSelectionColumn(), getSelectionRow());
            GridState gridMachine = new EnteringEditMode(
                false, new CellSelectionWithEditHyperlink(), null,
                () -> m_gridRequestDispatcher.dispatchRequest(() -> requestEditHyperlink())
            );

            // A validated column first asks the user to confirm the current input; allowing
            // continues to the EnteringEditMode above and cancelling returns to plain selection.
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
            // A stored id of 0 means nothing to restore, which makes handleLoadComplete reset the
            // selection.
            if (m_selectedColumnId != 0) {
                final int columnIndex = m_gridProvider.getColumnIndexFromIdIfVisible(m_selectedColumnId);
                if (columnIndex != -1) {
                    GridSelection selection = new GridSelection(columnIndex, 0);
                    setSelection(selection);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A changed but unsaved value in selection mode, with the edit bar hidden. Moving to another
     * cell, row or column saves first; back, home, refresh and filter prompt to save or discard.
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
            // Re-tapping opens the editor that fits the column; tapping another cell preselects it
            // and saves, moving there on success.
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
                // The label records whether the tapped cell is on the same row.
                setPreselection(columnIndex, rowPosition);
                return cellSelectionSaving(differentCellTappedMetricsEventLabel(rowPosition));
            }
        }

        @Override
        public GridState tapGridCellExpand(int columnIndex, int rowIndex) {
            setPreselection(columnIndex, rowIndex);
            // Saves, then expands the tapped cell's row once the selection has moved there.
            return new CellSaving(GridStateName.CELL_EDIT_SAVING,
                    false,
                    new ExpandRow(GridStateName.CELL_SELECTION_EXPANDING_ROW, new CellSelection()),
                    differentCellTappedMetricsEventLabel(rowIndex));
        }

        @Override
        public GridState tapGridCellBoolean(int columnIndex, int rowIndex) {
            if (m_selection.x == columnIndex && m_selection.y == rowIndex) {
                // Re-tapping a dirty boolean cell asks handlers to revert it.
                m_gridRequestDispatcher.dispatchRequest(() -> requestRevert());
                return new CellSelection();
            } else {
                setPreselection(columnIndex, rowIndex);
                // The state after the save: an editable boolean cell enters edit mode and is
                // toggled, otherwise plain selection.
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
            // A double tap on a boolean cell reverts the change and goes to CellEdit.
            m_gridRequestDispatcher.dispatchRequest(() -> requestRevert());
            return new CellEdit();
        }

        @Override
        public GridState valueChanged(String newValue) {
            // Further value changes keep the cell dirty.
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
            // The prompt's answer comes back through saveThenExitGrid or discardThenExitGrid.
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
            // Saves and exits only when the save succeeds; a failure leads to the save error state
            // instead.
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
            // The action runs at once and the state stays dirty.
            action.run();
            return this;
        }

        @Override
        public GridState refreshGrid(boolean usePreviousSelectionCoordinates, Label metricsEventLabel) {
            // A null label is replaced with UNKNOWN before prompting.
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
            requestExitEditMode();
            m_gridRequestDispatcher.dispatchRequest(() -> requestShowFilterDialog(false));
            return new CellSelection();
        }
    }

    /**
     * Date picker over a cell whose change is unsaved; closing it or choosing a value returns to
     * CellSelectionDirty.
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

            // The picker is requested after the UI setters run, through the dispatcher.
            m_gridRequestDispatcher.dispatchRequest(() -> requestPresentDatePicker());
        }

        @Override
        public GridState valueChanged(String newValue) {
            return new CellSelectionDirty();
        }

        @Override
        public GridState datePickerCancelled() {
            // Cancelling keeps the earlier unsaved change.
            return new CellSelectionDirty();
        }
    }

    /**
     * Picker over a cell with an unsaved change in selection mode. Picks and dismissals decide
     * whether the picker stays; moving elsewhere saves first.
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
            // The picker is shown unfiltered because no text is being typed.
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
            return new CellSelectionWithDropdownPicker();
        }

        @Override
        public GridState openKeyboard() {
            return new CellEditDirty();
        }

        @Override
        public GridState valueChanged(String text) {
            GridProvider.ColumnInfo columnInfo = m_gridProvider.getColumnInfo(m_selection.x, m_selection.y);

            // Multi-select stays open; symbol and free-list columns close after a pick;
            // single-select contact columns with preferred options close once the text is
            // non-empty; anything else stays.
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
            // Re-tapping the same cell closes the picker and keeps the change; another cell is
            // preselected and the change saved.
            if (m_selection.x == columnIndex && m_selection.y == rowPosition) {
                return new CellSelectionDirty();
            } else {
                setPreselection(columnIndex, rowPosition);
                return cellSelectionSaving(differentCellTappedMetricsEventLabel(rowPosition));
            }
        }

        @Override
        public GridState tapGridCellExpand(int columnIndex, int rowIndex) {
            return cellSelectionSaving(differentCellTappedMetricsEventLabel(rowIndex));
        }

        @Override
        public GridState tapGridCellBoolean(int columnIndex, int rowIndex) {
            if (m_selection.x == columnIndex && m_selection.y == rowIndex) {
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
            // Back closes the picker instead of leaving the grid.
            return dismissDropdownPicker();
        }

        @Override
        public GridState onHomePressed(Runnable action) {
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
            return cellSelectionSaving(Label.HEADER_TAPPED);
        }
    }

        /**
         * Busy state for saving the current cell. enterState dispatches the save, with or without
         * invalid data allowed, and handleSaveResponse picks the next state from the result code.
         * OK continues, moving to the preselection if there is one; validation failures go to
         * CellDataValidationError, FAILURE to a save error state, and parse failures or a missing
         * row to a refresh.
         */
        public final class CellSaving extends GridState {

        public final Label m_label;
        /**
         * True when started from edit mode; it decides the edit bar during the save and the path
         * after an OK response.
         */
        public final boolean m_isInEditMode;
        /**
         * Only used outside edit mode, to keep a noninteractive toolbar instead of hiding it.
         */
        public final boolean m_isSavingImmediately;
        public final GridState m_nextStateSuccess;
        public final GridStateName m_stateName;
        /**
         * Dispatched only after an OK response, for example to show the filter dialog or run a
         * home action. Validation errors keep it so it can still run after the user allows or
         * cancels.
         */
        public final Runnable m_dispatchOnComplete;
        public final boolean m_allowInvalid;

        /**
         * Success re-enters edit mode on the new cell when a preselection is pending; without one
         * the OK branch returns CellSelection.
         */
        public CellSaving(GridStateName stateName, boolean allowInvalid, Label label) {
            this(stateName, allowInvalid, new EnteringEditMode(true, new CellEdit()), label);
        }

        public CellSaving(GridStateName stateName, boolean allowInvalid, Label label,
                           Runnable dispatchOnComplete) {
            this(stateName, allowInvalid, new EnteringEditMode(true, new CellEdit()), label,
                dispatchOnComplete, true, false);
        }

        /**
         * Passing true for edit mode means the OK branch without a preselection returns
         * CellSelection unless resultState is a refresh.
         */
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
            // With continuous save the selection style is left as it was and no SAVING message is
            // shown.
            if (!m_isContinuousSaveEnabled) {
                setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.SAVING);
            }
            // The edit bar is disabled during the save: kept visible in edit mode, hidden
            // otherwise.
            setEditBarState(m_isInEditMode
                    ? EditBarState.DISABLED_FAB_DISABLED
                    : EditBarState.HIDDEN_FAB_DISABLED);
            setPickerState(PickerState.HIDE);
            // Reads m_editBarState after it was just replaced, so it reflects the disabled edit
            // bar set above.
            if (m_isInEditMode) {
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
            // Tells handlers whether a successful save enters edit mode again.
            final boolean nextIsEnteringEditMode = m_nextStateSuccess instanceof EnteringEditMode;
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
                        // Moved without a scroll request; clearPreselection then raises the
                        // selection flag for the notification.
                        setSelectionDontScroll(m_preselection.x, m_preselection.y);
                        clearPreselection();
                    }
                    // If we were editing, return to full cell selection.
                    else if (m_isInEditMode && !(m_nextStateSuccess instanceof RefreshingBase)) {
                        // Reached only when there is no preselection, so in edit mode
                        // m_nextStateSuccess is used only when it is a refresh.
                        return new CellSelection();
                    }
                    // Example: an edit-mode save started by a tap on (3,7) moves the selection to
                    // (3,7) and the EnteringEditMode next state reopens editing there; without a
                    // preselection an edit-mode save lands in CellSelection unless the next state
                    // is a refresh.
                    return m_nextStateSuccess;
                case FAILURE_PARSING:
                    Logger.v("EIG - GridStateMachineImpl.CellSaving.handleSaveResponse - FAILURE PARSING");
                    // Parse failure: keeps the error text, drops the preselection, leaves edit
                    // mode and reloads with the invalid-response refresh.
                    m_saveErrorMessage = errorMessage;

                    m_gridRequestDispatcher.dispatchRequest((() -> requestDismissActiveMessageImmediately()));
                    // Re-set on the same cell to raise the selection flag and request a scroll; a
                    // non-editable cell also shows its message again.
                    setSelection(m_selection.x, m_selection.y);
                    clearPreselection();
                    requestExitEditMode();
                    return new RefreshingInvalidResponse();
                case FAILURE:
                    Logger.v("EIG - GridStateMachineImpl.CellSaving.handleSaveResponse - FAILURE");
                    // On a plain failure the preselection is kept, so a retry that succeeds still
                    // moves to the tapped cell.
                    m_saveErrorMessage = errorMessage;
                    m_gridRequestDispatcher.dispatchRequest((() -> requestDismissActiveMessageImmediately()));
                    setSelection(m_selection.x, m_selection.y);
                    return (m_isInEditMode) ? new CellEditSaveError(m_label) : new CellSelectionSaveError(m_label);
                // Row gone: refresh with the row-not-found request; the selection is restored by
                // id afterwards.
                case OBJECT_NOT_FOUND:
                    m_gridRequestDispatcher.dispatchRequest((() -> requestDismissActiveMessageImmediately()));
                    return new RefreshingRowNotFound();
                case INVALID_DATA:
                    // Dismiss the active message, if present.
                    m_gridRequestDispatcher.dispatchRequest((() -> requestDismissActiveMessageImmediately()));
                    // Reset the selection.
                    setSelection(m_selection.x, m_selection.y);
                    clearPreselection();

                    // Plain invalid data; the mixed-content case below differs only in the flag
                    // and therefore the selection style.
                    return new CellDataValidationError(m_label, false, m_isInEditMode, m_dispatchOnComplete);

                case INVALID_MIXEDCONTENT:
                    // Dismiss the active message, if present.
                    m_gridRequestDispatcher.dispatchRequest((() -> requestDismissActiveMessageImmediately()));
                    // Reset the selection.
                    setSelection(m_selection.x, m_selection.y);
                    clearPreselection();

                    return new CellDataValidationError(m_label, true, m_isInEditMode, m_dispatchOnComplete);

                default:
                    // Unknown result codes are logged and the save keeps waiting in this state.
                    Logger.w("EIG - GridStateMachineImpl.CellSaving.handleSaveResponse - unexpected save result code " + saveResult);
                    return this;
            }
        }
    }

    /**
     * Editing a picker column with the edit bar shown; the picker is filtered for contact columns
     * without preferred contacts and unfiltered otherwise.
     */
    public final class CellEditWithDropdownPicker extends GridState {

        @Override public GridStateName getName() {
            return GridStateName.CELL_EDIT_WITH_DROPDOWN_PICKER;
        }

        @Override public void enterState() {
            // restore normal cell selection style
            setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.NORMAL);

            // Set before the picker so setPickerState sees the shown edit bar when it compares
            // edit modes.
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
         * Closing the keyboard leaves edit mode without saving and returns to plain selection.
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

        @Override public GridState tapGridCell(int column, int row) {
            // The same cell drops back to plain CellEdit with the picker closed.
            if (m_selection.x == column && m_selection.y == row) {
                return new CellEdit();
            }

            GridProvider.ColumnInfo columnInfo = m_gridProvider.getColumnInfo(column, row);
            boolean cellEditable = isCellEditable(column, row);
            Label eventLabel = differentCellTappedMetricsEventLabel(row);

            // Another cell is preselected and reached through CellSaving; success enters edit mode
            // there, with the picker if the target column needs one and the cell is editable.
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

        @Override public GridState tapGridCellBoolean(int column, int row) {
            // A boolean tap moves without saving and re-enters edit mode, toggling the value only
            // for editable cells.
            setSelection(column, row);
            showMessageFromSelection();

            EnteringEditMode state;

            // isCellEditable is checked on the tapped cell, which is now the selection.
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

        @Override public GridState tapAddNewRow(int column) {
            CellEdit followUpState = new CellEdit();
            // On failure the add returns to a clean CellEdit.
            return new AddingRow(GridStateName.CELL_EDIT_ADDING_ROW, column, followUpState);
        }

        @Override public GridState pressReturnKey() {
            return doPressReturnKey(false);
        }

        @Override public GridState onBackPressed() {
            return closeKeyboard();
        }

        @Override public GridState setImage(GridImage gridImage) {
            // Hands the image to handlers; the cell is then dirty.
            m_gridRequestDispatcher.dispatchRequest(() -> requestSetImage(gridImage));
            return new CellEditDirty();
        }

        @Override public boolean canSetImage() {
            return true;
        }

        /**
         * Closing the picker keeps edit mode as plain CellEdit.
         */
        @Override public GridState dismissDropdownPicker() {
            return new CellEdit();
        }

        public final boolean isContactWithoutPreferred(GridSelection selection) {
            GridProvider.ColumnInfo columnInfo = m_gridProvider.getColumnInfo(selection.x, selection.y);
            return isContactDropdown(columnInfo) && !isContactWithPreferredOptions(columnInfo);
        }

    }

    /**
     * Shown after a failed save in edit mode; the edit bar stays enabled so the user can fix the
     * value. Most navigation keeps the change and saves again, while revert or cancel re-enter
     * clean edit mode.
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

        @Override public GridState closeKeyboard() {
            // log
            MetricsEvents.makeUIAction(Action.SAVE_ERROR_KEYBOARD_CLOSED).report();

            // throw away any error message
            m_saveErrorMessage = null;

            // keep the changes and save again
            return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, Label.KEYBOARD_CLOSED);
        }

        @Override public GridState retrySaveError() {
            // throw away any error message
            m_saveErrorMessage = null;

            // The retry reuses the original label; success re-enters edit mode when a preselection
            // is pending.
            return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, m_label);
        }

        @Override public GridState tapAddNewRow(int column) {

            // throw away any error message
            m_saveErrorMessage = null;

            // keep the changes and save again
            return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, Label.HEADER_TAPPED);
        }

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

        @Override public GridState tapGridCellBoolean(int column, int row) {
            // Another boolean cell becomes the target of the retry; the same cell just retries.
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

        @Override public GridState refreshGrid(boolean clearSelection, Label label) {
            requestRefreshGridWithChanges(label == null ? Label.UNKNOWN : label);
            return this;
        }

        @Override public GridState saveThenRefresh(Label label) {
            return doSaveThenRefreshGridInEditMode(label);
        }

        @Override public GridState discardThenRefresh() {
            clearPreselection();
            return doRefreshGridDiscardChanges();
        }

        /**
         * Only re-sends the current edit bar state to listeners; the state is unchanged.
         */
        @Override public GridState openKeyboard() {
            notifyKeyboardChange();
            return this;
        }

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
         * Clears the error, asks handlers to leave edit mode and drops the preselection, then
         * changeReverted reports the revert and supplies the next state.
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
     * Date picker while editing a cell with an unsaved change; any outcome returns to
     * CellEditDirty.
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
         * Cancelling keeps the earlier unsaved change.
         */
        @Override public GridState datePickerCancelled() {
            return new CellEditDirty();
        }
    }

    /**
     * State for editing a cell while the date picker is shown.
     */
    public final class CellEditWithDatePicker extends GridState {
        /**
         * Date picker while editing a cell with no unsaved change.
         */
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

        @Override
        public GridState datePickerCancelled() {
            // Cancelling returns to clean editing.
            return new CellEdit();
        }
    }

    /**
     * Editing with an unsaved change. Closing the keyboard, back, and taps elsewhere save first;
     * for picker columns the filtered picker follows the typing.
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
            setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.DIRTY);
            setEditBarState(OnEditBarStateChangeListener.EditBarState.ENABLED_FAB_ENABLED);
            setToolbarState(OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR);
            // The picker is shown filtered only for columns that need one.
            setPickerState(isDropdown(m_selection) ? PickerState.SHOW_FILTERED : PickerState.HIDE);
            setAppbarState(OnAppbarStateChangeListener.AppbarState.NON_SCROLLABLE_HIDE);
        }

        @NonNull
        @Override
        public GridState valueChanged(@Nullable String cellValue)
        {
            if (isDropdown(m_selection))
            {
                // A hidden or unfiltered picker switches to filtered once typing starts.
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
            // Reverting returns to the clean edit state that matches the column.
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
            // Image, barcode and location results are handed to handlers while the state stays
            // dirty.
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
            // Waits for the barcode while dirty; a fresh CellEditDirty applies the result.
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
            // The dirty flag is passed so the wait returns to CellEditDirty after the image.
            return doPickImage(true, true, false);
        }

        @NonNull
        @Override
        public GridState selectImage()
        {
            return doPickImage(false, true, isDropdown(m_selection));
        }

        @NonNull
        @Override
        public GridState closeKeyboard()
        {
            // Closing the keyboard saves and returns to plain selection on success.
            return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, new CellSelection(), Label.KEYBOARD_CLOSED);
        }

        @NonNull
        @Override
        public GridState exitEditMode()
        {
            // Leaves edit mode without saving and returns to plain selection.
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
            // The same cell toggles the picker's visibility for picker columns and otherwise does
            // nothing.
            if (m_selection.x == x && m_selection.y == y)
            {
                if (isDropdown(m_selection))
                {
                    setPickerState(m_pickerState == PickerState.HIDE ? PickerState.SHOW_UNFILTERED : PickerState.HIDE);
                }
            }
            else
            {
                // Another cell is preselected and the change saved; success re-enters edit mode
                // there, with the picker when the target column needs one and is editable.
                setPreselection(x, y);
                boolean canEdit = isCellEditable(x, y);
                Label label = differentCellTappedMetricsEventLabel(y);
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
            // The same boolean cell reverts the change; another cell saves first, then enters edit
            // mode there and toggles it if editable.
            if (m_selection.x == x && m_selection.y == y)
            {
                m_gridRequestDispatcher.dispatchRequest(GridStateMachineImpl.this::requestRevert);
                return new CellEdit();
            }
            setPreselection(x, y);
            boolean canEdit = isCellEditable(x, y);
            // The saving state's name tells the toggle path from a plain move apart.
            GridStateName gridStateName;
            EnteringEditMode enteringEditMode;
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
            // A long press on the selected cell keeps editing; on another cell the change is saved
            // first.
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

        /**
         * Takes a selection so it can check either the current selection or the preselection.
         */
        public final boolean isDropdown(@NonNull final GridSelection selection)
        {
            return isDropdownRequired(m_gridProvider.getColumnInfo(selection.x, selection.y));
        }
    }

    /**
     * Clean edit mode with the edit bar shown, disabled for non-editable cells. Any value change
     * moves to CellEditDirty; moving to another cell needs no save and re-enters edit mode there.
     */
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
            // Non-editable cells keep the edit bar visible but disabled, so the user sees why
            // input is ignored.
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
            if (column == m_selection.x && row == m_selection.y)
            {
                // The same cell opens the picker for editable picker columns; otherwise the edit
                // bar is enabled again if editable and the cell's message is shown.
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
                // Another cell is selected directly, since nothing is unsaved, and edit mode is
                // entered there with or without the picker.
                if (isDDRequired && isEditable)
                {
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
            if (column == m_selection.x && row == m_selection.y)
            {
                // The same boolean cell is toggled in place; the machine stays here until
                // handleToggleBooleanResponseOk moves to CellEditDirty.
                if (isCellEditable(column, row))
                {
                    m_gridRequestDispatcher.dispatchRequest(() -> requestToggleBoolean());
                }
                nextState = this;
            }
            else
            {
                // Another boolean cell is selected and edit mode is entered there, toggling it
                // only if editable.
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
            // Long-pressing the cell being edited keeps editing; another cell leaves edit mode and
            // expands the grid toolbar.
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
            return new AddingRow(GridStateName.CELL_EDIT_ADDING_ROW, columnToSelect, this);
        }

        @Override
        public GridState handleToggleBooleanResponseOk()
        {
            // A completed toggle leaves an unsaved change.
            return new CellEditDirty();
        }

        @Override
        public GridState prepareExternalAction()
        {
            // Leaves edit mode for the external action and returns to plain selection.
            doPrepareExternalAction();
            return new CellSelection();
        }

        @Override
        public GridState confirmSaveOrDiscard()
        {
            // Nothing is unsaved here, so confirming just leaves edit mode.
            requestExitEditMode();
            return new CellSelection();
        }

        @Override
        public GridState onTextInputWhenDisabled()
        {
            // Typing into a cell that cannot be edited shows the reason and keeps editing.
            showMessageFromSelection();
            return this;
        }
    }

    /**
     * Shown after a save was rejected for invalid or mixed content. Allowing saves again with
     * invalid data allowed; editing or typing returns to dirty editing; cancelling reverts the
     * unparsed input, still runs the pending completion action and returns to CellEdit or
     * CellSelection.
     */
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
            // Mixed content and plain invalid data use different selection styles.
            setSelectionStyle(
                    m_mixedContent ? OnGridSelectionChangeListener.SelectionStyle.INVALID_MIXEDCONTENT
                                   : OnGridSelectionChangeListener.SelectionStyle.INVALID);
            setEditBarState(m_isInEditMode ? OnEditBarStateChangeListener.EditBarState.DISABLED_FAB_DISABLED :
                                             OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_DISABLED);
            setToolbarState(OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR);
            // Cancels any delayed scroll so the invalid cell is shown immediately if a scroll is
            // requested.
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
            // Edit mode saves again in edit mode; selection mode uses the selection-mode saving
            // builder. Both carry the pending completion action.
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
            // The revert is dispatched before the completion action, so handlers receive them in
            // that order.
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
            return new CellSaving(GridStateName.CELL_EDIT_SAVING, false, Label.HEADER_TAPPED);
        }

        @Override
        public GridState tapGridCell(int column, int row)
        {
            // The same cell means keep editing; another cell is reverted in the calling thread and
            // selected, re-entering edit mode if the error came from edit mode.
            if (column == m_selection.x && row == m_selection.y)
            {
                return editInvalidData();
            }

            // Reverts the invalid input before the selection moves away from it.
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
            // Header taps cancel the invalid input rather than saving it.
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

        /**
         * The tap on the filter only cancels the invalid input; the dialog itself is not requested
         * here.
         */
        @Override
        public GridState showFilterDialog()
        {
            return cancelInvalidData();
        }
    }

    /**
     * Busy state while a new row is appended; m_columnToSelect keeps the column of the tap so the
     * new row is selected in it.
     */
    public final class AddingRow extends GridState
    {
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
            // The toolbar is noninteractive only when something is selected.
            setToolbarState(m_selection.hasSelection()
                    ? OnToolbarStateChangeListener.ToolbarState.GRID_TOOLBAR_NONINTERACTIVE
                    : OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR);
            setPickerState(OnPickerStateChangeListener.PickerState.HIDE);
            m_gridRequestDispatcher.dispatchRequest(() -> requestShowActiveMessage(OnMessageChangeListener.GridMessage.SAVING));
            m_gridRequestDispatcher.dispatchRequest(() -> requestAppendNewRow());
        }

        @Override
        public GridState handleRowOperationResponseOk()
        {
            // The appended row is taken to be at index getRowCount(). Example: after the add, a
            // grid with 12 rows selects row 12 in that column.
            setSelection(m_columnToSelect, m_gridProvider.getRowCount());
            m_gridRequestDispatcher.dispatchRequest(
                    () -> requestShowActiveMessageWithTimeout(OnMessageChangeListener.GridMessage.ROW_ADDED));
            return new CellSelection();
        }

        @Override
        public GridState handleRowOperationResponseFailure()
        {
            m_gridRequestDispatcher.dispatchRequest(() -> requestDismissActiveMessageImmediately());
            // On failure the caller's state resumes, which can be the calling CellSelection or
            // CellEdit instance.
            return m_nextStateFailure;
        }
    }
}
