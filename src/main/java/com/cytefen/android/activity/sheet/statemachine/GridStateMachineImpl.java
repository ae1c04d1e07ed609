package com.cytefen.android.activity.sheet.statemachine;

import android.os.Bundle;
import com.cytefen.android.activity.sheet.OnMessageChangeListener;
import com.cytefen.android.util.ListenerSet;
import com.cytefen.smsheet.ColumnType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;

/**
 * The grid's state machine: holds the current GridState, the selection and preselection, and the
 * edit bar, toolbar, picker, app bar and message states that listeners observe. It also saves and
 * restores all of these through a Bundle.
 */
public final class GridStateMachineImpl implements GridStateMachine {

    /**
     * A RefreshingBase, so isSavingOrUpdating reports true while this state is current.
     */
    public final class Remeasuring extends RefreshingBase
    {
        public Remeasuring()
        {
            super(false, RefreshingReason.DEFAULT, false, true);
        }
    }

    public interface GridRequestDispatcher {
        void dispatchRequest(Runnable request);
    }

    private static final String BUNDLE_KEY_STATE_MACHINE = "stateMachineBundle";
    private static final String BUNDLE_KEY_CURRENT_STATE = "currentState";
    private static final String BUNDLE_KEY_SELECTION_COLUMN = "selection_column";
    private static final String BUNDLE_KEY_SELECTION_ROW = "selection_row";
    private static final String BUNDLE_KEY_SELECTION_INCLUDES_DESCENDANTS = "selection_includes_descendants";
    private static final String BUNDLE_KEY_PRESELECTION_COLUMN = "preselection_column";
    private static final String BUNDLE_KEY_PRESELECTION_ROW = "preselection_row";
    private static final String BUNDLE_KEY_PRESELECTION_INCLUDES_DESCENDANTS = "preselection_includes_descendants";
    private static final String BUNDLE_KEY_ACTIVE_FILTER_ID = "active_filter_id";
    private static final String BUNDLE_KEY_SAVE_ERROR_MESSAGE = "saveErrorMessage";

    public final ListenerSet<OnGridSelectionChangeListener> m_selectionChangeListeners;
    public final ListenerSet<OnEditBarStateChangeListener> m_keyboardStateListeners;
    public final ListenerSet<OnToolbarStateChangeListener> m_toolbarStateListeners;
    public final ListenerSet<OnMessageChangeListener> m_messageListeners;
    public final ListenerSet<GridActionHandler> m_gridActionHandlers;
    public final ListenerSet<GridStateMachineStateListener> m_stateMachineStateListeners;
    public final ListenerSet<OnPickerStateChangeListener> m_pickerStateHandlers;
    public final ListenerSet<OnAppbarStateChangeListener> m_appBarStateListeners;
    public final GridProvider m_gridProvider;
    public final GridRequestDispatcher m_gridRequestDispatcher;
    public final Boolean m_isContinuousSaveEnabled;

    /**
     * This must be declared before m_currentState and m_recentStates. Field initializers run in
     * textual order, so moving it down would leave both of them reading null.
     */
    public final GridState m_stateNotLoaded = new NotLoaded();
    public GridState m_currentState = m_stateNotLoaded;
    // Names of recently visited states
    public final LinkedList<GridStateName> m_recentStates = new LinkedList<>(Collections.singletonList(m_stateNotLoaded.getName()));

    // The selected cell, column, or row on the grid.
    public GridSelection m_selection = GridSelection.forNoSelection();
    public boolean m_selectionStateHasChanged;

    // The previously selected cell, column, or row on the grid.
    public GridSelection m_selectionPrev = GridSelection.forNoSelection();

    // The pre-selection on the grid.
    public GridSelection m_preselection = GridSelection.forNoSelection();
    public boolean m_pickerEditMode;
    public boolean m_appBarStateHasChanged;
    public boolean m_defaultMessageHasChanged;

    // The previously pre-selected cell, column, or row on the grid.
    public GridSelection m_preselectionPrev = GridSelection.forNoSelection();

    // The type of highlighting for the current selection.
    public OnGridSelectionChangeListener.SelectionStyle m_selectionStyle;

    // whether the selection / preselection should be scrolled into view
    public boolean m_ensureSelectionVisible;
    public boolean m_ensureSelectionVisibleDelayed;
    public boolean m_ensurePreselectionVisible;

    public boolean m_keyboardStateHasChanged;
    public boolean m_toolbarStateHasChanged;
    public boolean m_pickerStateHasChanged;
    public Bundle m_previousInstanceState;
    public StackTraceElement[] m_lastSelectionAccess;
    public int m_cellsChanged;
    public OnEditBarStateChangeListener.EditBarState m_editBarState = OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_HIDDEN;
    public OnToolbarStateChangeListener.ToolbarState m_toolbarState = OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR;
    public OnMessageChangeListener.GridMessage m_defaultMessage = OnMessageChangeListener.GridMessage.NO_MESSAGE;
    public String m_saveErrorMessage;
    public OnPickerStateChangeListener.PickerState m_pickerState = OnPickerStateChangeListener.PickerState.HIDE;
    public OnAppbarStateChangeListener.AppbarState m_appbarState = OnAppbarStateChangeListener.AppbarState.NON_SCROLLABLE_HIDE;

    public GridStateMachineImpl(GridProvider gridProvider, Boolean isContinuousSaveEnabled, GridRequestDispatcher gridRequestDispatcher) {
        this(gridProvider, isContinuousSaveEnabled, gridRequestDispatcher, null);
    }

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
        // Runs only after the provider and every listener set are assigned, because reset goes
        // through the same setters used at runtime.
        reset();
    }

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

    @Override
    public boolean isEditRequested() {
        // if showing the edit box, then edit is requested
        if (m_selectionStyle == OnGridSelectionChangeListener.SelectionStyle.DIRTY || m_editBarState == OnEditBarStateChangeListener.EditBarState.ENABLED_FAB_ENABLED || m_editBarState == OnEditBarStateChangeListener.EditBarState.DISABLED_FAB_ENABLED) {
            return true;
        }
        return m_currentState instanceof EnteringEditMode;
    }

    @Override
    public boolean isInEditMode() {
        return isEditRequested() && !(m_currentState instanceof EnteringEditMode);
    }

    @Override
    public boolean isSavingOrUpdating() {
        return m_currentState instanceof CellSaving ||
                m_currentState instanceof RowUpdatingFromToolbar ||
                m_currentState instanceof ColumnUpdating ||
                m_currentState instanceof AddingRow ||
                m_currentState instanceof ExternalUpdating ||
                m_currentState instanceof RefreshingBase;
    }

    @Override
    public boolean canSetImage() {
        return m_currentState.canSetImage();
    }

    @Override
    public boolean canUpdateSheet() {
        return m_currentState.canUpdateSheet();
    }

    @Override
    public OnEditBarStateChangeListener.EditBarState getEditBarState() {
        return m_editBarState;
    }

    /**
     * A column selection is stored with row 0, and a row selection with column 0. These checks
     * rely on that encoding.
     */
    @Override
    public boolean isColumnSelected(int column) {
        return m_selection.x == column && m_selection.y == 0;
    }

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

    @Override
    public ColumnType.CellType getSelectionCellType() {
        if (m_selection.isCell()) {
            return m_gridProvider.getColumnInfo(m_selection.x, m_selection.y).getCellType();
        }
        // Null whenever the selection is not a single cell, including when nothing is selected.
        return null;
    }

    public void reset() {
        setSelection(GridSelection.forNoSelection());
        // Set after setSelection, so the previous and current selections match and no change is
        // seen against an older selection.
        m_selectionPrev = m_selection;
        clearPreselection();
        m_toolbarState = OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR;
        setDefaultMessage(OnMessageChangeListener.GridMessage.NO_MESSAGE);
        // The transition to NotLoaded comes last, after the selection, toolbar and message are
        // cleared.
        setNextState(m_stateNotLoaded);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // only the bundle is kept here; the restore itself happens later.
        m_previousInstanceState = savedInstanceState.getBundle(BUNDLE_KEY_STATE_MACHINE);
    }

    /**
     * Turns saved ids back into current visible indices, where -1 means hidden or gone. A visible
     * column wins over a row, even when the row is not visible. The result is null only when
     * neither id maps to a visible index.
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
     * Every fallback in restoreInstanceState lands here. The preselection is dropped and the
     * machine resumes in plain CellSelection, even when the selection is empty.
     */
    public final GridState resetInstanceState(final GridSelection selection)
    {
        setSelection(selection);
        setPreselection(GridSelection.forNoSelection());
        return new CellSelection();
    }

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

        // The previous selections are cleared first, so the restored selection is treated as new
        // rather than compared with state from before the restore.
        m_selectionPrev = GridSelection.forNoSelection();
        m_preselectionPrev = GridSelection.forNoSelection();

        // With no columns or no visible rows, no saved id can map to a cell. This branch returns
        // early, before the bundle is read.
        if (m_gridProvider.getColumnCount() == 0 || m_gridProvider.getVisibleRowCount() == 0) {
            return resetInstanceState(GridSelection.forNoSelection());
        }

        // The 0 defaults match the 0 that onSaveInstanceState writes for an axis that is not part
        // of the selection.
        long selectionColumnId = savedInstanceState.getLong(BUNDLE_KEY_SELECTION_COLUMN, 0L);
        long selectionRowId = savedInstanceState.getLong(BUNDLE_KEY_SELECTION_ROW, 0L);
        boolean includesDescendants = savedInstanceState.getBoolean(BUNDLE_KEY_SELECTION_INCLUDES_DESCENDANTS, false);
        long preselectionColumnId = savedInstanceState.getLong(BUNDLE_KEY_PRESELECTION_COLUMN, 0L);
        long preselectionRowId = savedInstanceState.getLong(BUNDLE_KEY_PRESELECTION_ROW, 0L);
        boolean preselectionIncludesDescendants = savedInstanceState.getBoolean(BUNDLE_KEY_PRESELECTION_INCLUDES_DESCENDANTS, false);

        selection = selectionFromIds(selectionColumnId, selectionRowId, includesDescendants);
        preselection = selectionFromIds(preselectionColumnId, preselectionRowId, preselectionIncludesDescendants);

        if (!isVisibleGridSelection(selection)) {
            // If the saved selection no longer maps to anything visible, restore falls back to the
            // first visible cell and drops the saved state name.
            return resetInstanceState(new GridSelection(m_gridProvider.getFirstVisibleColumnIndex(),
                    m_gridProvider.getFirstVisibleRowIndex()));
        }

        // The selection is applied before the checks below, because they read m_selection and not
        // the local variable.
        setSelectionDontScroll(selection);
        GridProvider.Editability editability = m_gridProvider.getEditability(m_selection);
        // getEditability may return null, which counts as not editable.
        canEdit = m_selection.isCell() && editability != null && editability.isEditable();
        hasDropdownPicker = m_selection.isCell() && isDropdownRequired(m_gridProvider.getColumnInfo(m_selection.x, m_selection.y));
        hasDatePicker = m_selection.isCell() && acceptsDates(m_gridProvider.getColumnInfo(m_selection.x, m_selection.y));

        hasPendingChanges = m_gridProvider.hasPendingChanges();

        preselectionStillVisible = isVisibleGridSelection(preselection);

        if (preselectionStillVisible)
        {
            setPreselectionDontScroll(preselection);
        }
        else
        {
            setPreselectionDontScroll(GridSelection.forNoSelection());
        }

        m_saveErrorMessage = savedInstanceState.getString(BUNDLE_KEY_SAVE_ERROR_MESSAGE);
        // This is null when the key was never written, which leads to the plain CellSelection
        // fallback.
        currentState = (GridStateName) savedInstanceState.getSerializable(BUNDLE_KEY_CURRENT_STATE);

        if (currentState == null)
        {
            return resetInstanceState(m_selection);
        }

        // The filter check only runs when the key is present. A bundle without it skips this and
        // restores normally.
        if (savedInstanceState.containsKey(BUNDLE_KEY_ACTIVE_FILTER_ID)
                && m_gridProvider.getActiveFilterId() != savedInstanceState.getLong(BUNDLE_KEY_ACTIVE_FILTER_ID))
        {
            // The saved state was taken under a different filter, so the saved selection may not
            // apply to the rows visible now; remeasure instead of restoring it.
            return new Remeasuring();
        }

        // Every saved state resumes only if the conditions it needs still hold, such as editable
        // cell, pending changes or matching picker. Otherwise it falls back to plain selection. A
        // GridStateName with no case here throws, so each new state needs a case.
        switch (currentState)
        {
            // The editing states are resumed through EnteringEditMode, which counts as edit
            // requested until it finishes.
            case CELL_EDIT:
            case CELL_EDIT_SAVING:
            case CELL_EDIT_SAVING_ALLOW_INVALID:
                clearPreselection();
                return canEdit ? new EnteringEditMode(false, new CellEdit()) : resetInstanceState(m_selection);
            case CELL_EDIT_WITH_DROPDOWN_PICKER:
                return canEdit && hasDropdownPicker ? new EnteringEditMode(false, new CellEditWithDropdownPicker()) : resetInstanceState(m_selection);
            case CELL_SELECTION_WITH_DROPDOWN_PICKER:
                return hasDropdownPicker ? new EnteringEditMode(false, new CellSelectionWithDropdownPicker()) : resetInstanceState(m_selection);
            case CELL_EDIT_WITH_DATE_PICKER:
                return canEdit && hasDatePicker ? new EnteringEditMode(false, new CellEditWithDatePicker()) : resetInstanceState(m_selection);
            case CELL_SELECTION_WITH_DATE_PICKER:
                return hasDatePicker ? new EnteringEditMode(false, new CellSelectionWithDatePicker()) : resetInstanceState(m_selection);
            case CELL_EDIT_DIRTY:
            case CELL_EDIT_SAVE_ERROR:
            case CELL_EDIT_DATA_VALIDATION_ERROR:
                clearPreselection();
                return canEdit && hasPendingChanges ? new CellEditDirty() : resetInstanceState(m_selection);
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
            case CELL_SELECTION:
                return new CellSelection();
            case ROW_SELECTION_CUT_PROMPT:
            case ROW_SELECTION_PASTE_BUTTON:
                // Retain the selection but do not resume the cut/paste operation.
                m_toolbarState = OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR;
                clearPreselection();
                return new CellSelection();

            // These transient states are not resumed. The grid returns to plain cell selection and
            // keeps the restored selection.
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
            case COLUMN_UPDATING:
            case VALIDATE_INPUT:
            case CELL_SELECTION_WITH_EDIT_HYPERLINK:
                clearPreselection();
                return new CellSelection();
            case WAITING_FOR_BARCODE_CELL_SELECTION:
            case WAITING_FOR_LOCATION_CELL_SELECTION:
                // The state name passed in is the one that was saved, so the same waiting state is
                // resumed.
                return canEdit ? new EnteringEditMode(false, new WaitingForExternalResult(currentState, new CellSelection(), false)) : resetInstanceState(m_selection);
            case WAITING_FOR_BARCODE_CELL_EDIT:
            case WAITING_FOR_LOCATION_CELL_EDIT:
                return canEdit ? new EnteringEditMode(false, new WaitingForExternalResult(currentState, new CellEdit(), false)) : resetInstanceState(m_selection);
            case WAITING_FOR_BARCODE_CELL_EDIT_DIRTY:
            case WAITING_FOR_LOCATION_CELL_EDIT_DIRTY:
                return canEdit ? new EnteringEditMode(false, new WaitingForExternalResult(currentState, new CellEditDirty(), false)) : resetInstanceState(m_selection);
            case WAITING_FOR_IMAGE_CELL_SELECTION:
                // Of the waiting states, only the image ones pass true as the last argument.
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
            default:
                throw new IllegalStateException("unexpected state " + currentState + " in restoreInstanceState");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Bundle stateMachineBundle = new Bundle();

        // Ids are saved rather than indices, so restore can map them back to wherever the column
        // and row are visible now. An axis that is not part of the selection is written as 0.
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
        // The filter id is saved so restoreInstanceState can detect a change of filter and
        // remeasure.
        stateMachineBundle.putLong(BUNDLE_KEY_ACTIVE_FILTER_ID, m_gridProvider.getActiveFilterId());
        stateMachineBundle.putString(BUNDLE_KEY_SAVE_ERROR_MESSAGE, m_saveErrorMessage);
        // The state name is stored as a Serializable enum value. restoreInstanceState maps it back
        // with the switch.
        stateMachineBundle.putSerializable(BUNDLE_KEY_CURRENT_STATE, m_currentState.getName());
        outState.putBundle(BUNDLE_KEY_STATE_MACHINE, stateMachineBundle);
    }

    public interface BundleFactory {
    }
}
