/*
 * Declares the grid's interaction state machine. The UI feeds it gestures (cell and header taps,
 * long presses, keyboard and toolbar actions) and the outcomes of asynchronous work through the
 * handle...Response methods. It reports back through registered listeners for selection, edit bar,
 * toolbar, picker, app bar, messages and overall state, and requests side effects through
 * GridActionHandler callbacks. GridProvider is the read side it queries for grid size, visibility,
 * ids, editability and column info. The nested enums carry the reported states and hold the file's
 * computed logic for toolbar grouping, edit bar visibility and enablement, and combining the
 * editability of selected cells.
 */
package com.cytefen.android.activity.sheet.statemachine;

import android.os.Bundle;

import com.cytefen.android.activity.row.RowEditorController;
import com.cytefen.android.activity.sheet.OnMessageChangeListener;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.annotations.KeepForTest;
import com.cytefen.android.framework.model.LocationData;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.UploadStreamProvider;
import com.cytefen.android.util.LocalBitmap;
import com.cytefen.smsheet.ColumnType;
import com.google.android.gms.vision.barcode.Barcode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GridStateMachine extends CommonViewStateMachine {

    void addActionHandler(@NotNull GridActionHandler handler);

    void removeActionHandler(@NotNull GridActionHandler handler);

    /**
     * Android hands this Bundle back to onRestoreInstanceState after recreation, so whatever is
     * written here must be readable there.
     */
    void onSaveInstanceState(@NotNull Bundle outState);

    void onRestoreInstanceState(@NotNull Bundle savedState);

    void addSelectionChangeListener(@NotNull OnGridSelectionChangeListener listener);

    void removeSelectionChangeListener(@NotNull OnGridSelectionChangeListener listener);

    void addKeyboardStateChangeListener(@NotNull OnEditBarStateChangeListener listener);

    void removeKeyboardStateChangeListener(@NotNull OnEditBarStateChangeListener listener);

    void addToolbarStateChangeListener(@NotNull OnToolbarStateChangeListener listener);

    void removeToolbarStateChangeListener(@NotNull OnToolbarStateChangeListener listener);

    void addPickerStateChangeListener(@NotNull OnPickerStateChangeListener listener);

    void removePickerStateChangeListener(@NotNull OnPickerStateChangeListener listener);

    void addAppBarStateChangeListener(@NotNull OnAppbarStateChangeListener listener);

    void removeAppBarStateChangeListener(@NotNull OnAppbarStateChangeListener listener);


    void addStateMachineStateListener(@NotNull GridStateMachineStateListener listener);

    /**
     * The callback carries the column change itself, and successMessage is supplied alongside it.
     */
    void updateColumn(int columnIndex, OnMessageChangeListener.GridMessage successMessage, ColumnUpdateCallback columnUpdateCallback);

    OnGridSelectionChangeListener.SelectionStyle getSelectionStyle();

    @NotNull
    OnEditBarStateChangeListener.EditBarState getEditBarState();

    void restoreUIForCurrentState();

    void onTextInputWhenDisabled();

    /**
     * callback when tap action occurs within a cell
     */
    void tapGridCell(int rowIndex, int columnIndex);

    void doubleTapGridCell(int rowIndex, int columnIndex);

    void doubleTapGridCellBoolean(int rowIndex, int columnIndex);

    void tapGridCellBoolean(int rowIndex, int columnIndex);

    void longPressGridCell(int rowIndex, int columnIndex);

    void tapGridCellExpand(int rowIndex, int columnIndex);

    /**
     * touch outside action
     */
    void touchOutsideContent();

    /**
     * Indicates that an image picking intent has been launched
     */
    boolean prepareForExternalAction();

    boolean canSetImage();

    /**
     * callback when an image has been attached
     */
    void setImage(@NotNull GridImage image);


    void valueChanged(@NotNull String value);

    void refreshGrid(boolean forceSync, @Nullable Label label);

    boolean isSavingOrUpdating();

    void syncGridUpdateState(@NotNull GridViewModel.GridUpdateState updateState, @Nullable OnMessageChangeListener.GridMessage message);

    void allowInvalidData();

    void cancelInvalidData();

    void editInvalidData();

    void handleSaveResponse(SaveResultCode resultCode, @Nullable String serverResponseCode);

    void handleColumnOperationResponseOk();

    void handleContactsPermissionsRequestResponse();

    void handleEnterEditModeResponseOk();

    void handleEnterEditModeResponseFailure();

    void changeReverted();

    void handleRefreshResponseOk();

    void handleRefreshResponseFailure();

    void handleToggleBooleanResponseOk();

    void handleLoadComplete();


    void tapColumnHeader(int columnViewIndex);

    /**
     * Overload that also passes a view row index alongside the tapped column header.
     */
    void tapColumnHeader(int columnViewIndex, int viewRowIndex);

    void doubleTapColumnHeader(int columnIndex);

    void tapRowHeader(int rowViewIndex);

    void longPressRowHeader(int rowViewIndex);

    void tapAddNewRow(int rowViewIndex);

    boolean isInEditMode();

    void tapLink(int rowViewIndex, int columnViewIndex, CellHyperlink hyperlink);

    void stopDraggingRows(@NotNull GridSelection newSelection);

    @NotNull
    GridSelection getSelection();

    int getSelectionColumn();

    int getSelectionRow();

    @Nullable
    ColumnType.CellType getSelectionCellType();

    void tapDateButton();

    void datePickerCancelled();

    void lockRow(boolean lock);


    boolean onBackPressed();

    boolean isRowSelected(int row);

    boolean isColumnSelected(int column);

    boolean isCellPreselected(int rowIndex, int columnIndex);

    boolean isCellSelected(int rowIndex, int columnIndex);

    void cutRow();

    void indentRow(boolean indent);

    void dismissDropdownPicker();

    void insertRow(boolean below, int rowIndex);

    void deleteRow(int rowIndex);

    void promptForDeleteRow(int rowIndex);



    void openKeyboard();

    void pasteAboveSelectedRow();

    void takePhoto();

    void selectImage();

    void closeKeyboard();

    void pasteClipboardText();

    void pressReturnKey();

    void save();

    void exitEditMode();

    void addMessageChangeListener(OnMessageChangeListener listener);

    void removeMessageChangeListener(OnMessageChangeListener listener);

    boolean canUpdateSheet();

    boolean isEditRequested();

    boolean isInCutPasteMode();

    String getSaveErrorMessage();

    void onDataChanged();

    void onPause();

    boolean onHomePressed(Runnable actionOnHome);

    void remeasureGrid();

    void selectRow(int row);

    void showRowEditor(boolean createNewRow, Long existingRowId);

    void onEditRowDismissed(RowEditorController.GridStatus.Value gridStatus, Long addedRowId);

    void showFilterDialog();

    /**
     * Takes the column first and then the row, the reverse of tapGridCell and the other cell tap
     * methods.
     */
    void singleTapGridCellConfirmed(int column, int row);

    void editHyperlink();

    void cancelEditHyperlink();

    void scanBarcode();

    void setBarcode(Barcode barcode);

    void selectLocation();

    void setLocation(LocationData location);

    void cancelRequest();

    void tapErrorBar();

    void retrySaveError();

    void cancelSaveError();

    void handleRowOperationResponseOk();

    void handleRowOperationResponseFailure();

    void handleColumnOperationResponseFailure();

    void handleImageRequestResponseOk(LocalBitmap image);

    void handleImageRequestResponseFailure();

    /**
     * Receives the toolbar state the machine decides on.
     */
    interface OnToolbarStateChangeListener {
        enum ToolbarState {
            CELL_TOOLBAR, ROW_TOOLBAR, COLUMN_TOOLBAR, CUT_PROMPT, PASTE_TOOLBAR, NO_TOOLBAR,
            GRID_TOOLBAR, GRID_TOOLBAR_DISABLED, GRID_TOOLBAR_NONINTERACTIVE;

            /**
             * Three of the nine states count as grid toolbars. For example, GRID_TOOLBAR_DISABLED
             * returns true, while ROW_TOOLBAR and NO_TOOLBAR return false.
             */
            public boolean isGridToolbar() {
                return this == GRID_TOOLBAR || this == GRID_TOOLBAR_DISABLED || this == GRID_TOOLBAR_NONINTERACTIVE;
            }
        }

        void onToolbarStateChange(ToolbarState state);
    }

    /**
     * Told after every event that the state machine handled, once the changed properties have
     * been notified.
     */
    interface GridStateMachineStateListener {
        void onStateChange();
    }

    /**
     * The column change that the ColumnUpdating state dispatches behind its progress message.
     */
    interface ColumnUpdateCallback {
        void performUpdate();
    }

    interface OnAppbarStateChangeListener {
        enum AppbarState {
            SCROLLABLE_SHOW,
            NON_SCROLLABLE_HIDE
        }

        void onAppbarStateChange(AppbarState state);
    }

    interface OnEditBarStateChangeListener {
        enum EditBarState {

            /**
             * edit bar and keyboard button are enabled
             */
            ENABLED_FAB_ENABLED(true, true),

            /**
             * Edit bar is disabled; keyboard button is enabled.
             */
            DISABLED_FAB_ENABLED(false, true),

            /**
             * edit bar and keyboard button are disabled
             */
            DISABLED_FAB_DISABLED(false, false),

            /**
             * edit bar is hidden; keyboard button is enabled
             */
            HIDDEN_FAB_ENABLED(null, true),

            /**
             * edit bar is hidden; keyboard button is disabled
             */
            HIDDEN_FAB_DISABLED(null, false),

            /**
             * edit bar and keyboard button are hidden
             */
            HIDDEN_FAB_HIDDEN(null, null);

            /**
             * Tri-state: null hides the edit bar, false shows it disabled and true shows it
             * enabled.
             */
            private final Boolean /* nullable */ m_editState;
            /**
             * Same tri-state for the keyboard open/close button: null hidden, false disabled, true
             * enabled.
             */
            private final Boolean /* nullable */ m_fabState;

            EditBarState(Boolean editState, Boolean fabState) {
                m_editState = editState;
                m_fabState = fabState;
            }

            /**
             * True for any non-null state, even a disabled one. For example, DISABLED_FAB_ENABLED
             * shows the bar, but shouldEnableEditBarButtons returns false for it.
             */
            public boolean shouldShowEditBar() {
                return (m_editState != null);
            }

            public boolean shouldEnableEditBarButtons() {
                // The null check must come first, because unboxing a null Boolean would throw
                // NullPointerException for the hidden states.
                return (m_editState != null) && m_editState;
            }

            /**
             * @return whether to display the FAB.
             */
            public boolean shouldShowKeyboardOpenCloseButton() {
                return (m_fabState != null);
            }

            public boolean shouldEnableKeyboardOpenCloseButton() {
                // As with the edit bar, the null check guards the unboxing for HIDDEN_FAB_HIDDEN.
                return (m_fabState != null) && m_fabState;
            }

            public boolean isUserInteractionEnabled() {
                // True only where the keyboard button is enabled and the edit bar is not disabled.
                // DISABLED_FAB_ENABLED returns false even though its button is enabled.
                return (ENABLED_FAB_ENABLED == this) || (HIDDEN_FAB_ENABLED == this);
            }

            @NotNull
            public EditBarState getDisabledState() {
                // Keeps what is visible but disables it. States with a shown edit bar map to
                // DISABLED_FAB_DISABLED, hidden-bar states with a button map to
                // HIDDEN_FAB_DISABLED, and HIDDEN_FAB_HIDDEN is unchanged. Each result maps to
                // itself, so applying it twice changes nothing more.
                switch (this) {
                    case ENABLED_FAB_ENABLED:
                    case DISABLED_FAB_ENABLED:
                    case DISABLED_FAB_DISABLED:
                        return DISABLED_FAB_DISABLED;
                    case HIDDEN_FAB_ENABLED:
                    case HIDDEN_FAB_DISABLED:
                        return HIDDEN_FAB_DISABLED;
                    case HIDDEN_FAB_HIDDEN:
                    default:
                        return HIDDEN_FAB_HIDDEN;
                }
            }
        }

        void onEditBarStateChange(EditBarState state);
    }

    /**
     * Receives every selection change together with the style the selection should be drawn in.
     */
    interface OnGridSelectionChangeListener {
        enum SelectionStyle {
            NORMAL,
            DIRTY,
            CUT_PASTE,
            SAVING,
            BUSY,
            // the sheet is in an error state
            ERROR,
            // the cell with an open cell editor is invalid
            INVALID,
            // the user is modifying a multi-valued cell and contents have been mixed so it can not be saved
            INVALID_MIXEDCONTENT,
            UPDATING
        }

        /**
         * The selection state has updated.
         *
         * @param selectionStyle    reflects the current selection state
         * @param currentSelection  are the grid matrix index descriptions of selected cells
         * @param previousSelection are the grid matrix index descriptions of previously selected cells before selection change
         */
        void onSelectionChange(@NotNull SelectionStyle selectionStyle, @NotNull GridSelection currentSelection, @NotNull GridSelection previousSelection, @Nullable GridSelection pendingSelection, @Nullable GridSelection futureSelection);
    }

    /**
     * <p>Listener for the state of the picker/dropdown that allows a user to pick from a list of possible items from the given input text.</p>
     */
    @KeepForTest
    interface OnPickerStateChangeListener {

        /**
         * <p>The possible states that the picker could be in.</p>
         *
         */
        @KeepForTest
        enum PickerState {
            /**
             * When the dropdown should display the unfiltered list
             */
            SHOW_UNFILTERED,
            /**
             * When the dropdown should display the filtered list
             */
            SHOW_FILTERED,
            /**
             * When the dropdown should be hidden
             */
            HIDE,
        }

        @KeepForTest
        void onPickerStateChange(@NotNull PickerState state, boolean isInEditMode);
    }

    interface OnInteractionStateChangeListener {
        void onInteractionEnabledStateChanged(boolean isInteractionEnabled);
    }

    /**
     * Every method has an empty default body, so an implementation overrides only the callbacks it
     * acts on, and any request it does not override is dropped without effect.
     */
    interface GridActionHandler {

        default void exitGridObjectNotFound() {
        }

        default void appendNewRow() {
        }

        default void exitEditMode() {
        }

        default void exitGrid() {
        }

        default void save(boolean exitAfterSave, boolean isEditMode, @NotNull Label sourceLabel) {
        }

        default void showRowEditor(boolean addNewRow, @Nullable Long rowId) {
        }

        default void reloadGrid() {
        }

        default void refreshGridRowNotFound() {
        }

        default void refreshGridInvalidResponse() {
        }

        default void remeasureGrid() {
        }

        default void showErrorBottomSheet() {
        }

        default void showFilterDialog() {
        }

        default void startHyperlinkEdit() {
        }

        default void expandGridToolbar() {
        }

        default void launchBarcode() {
        }

        default void launchLocation() {
        }

        default void setBarcode(@NotNull Barcode barcode) {
        }

        default void setLocation(@NotNull LocationData location) {
        }

        default void restoreBackgroundImageOperation() {
        }

        default void onImageRequestSuccess(@Nullable LocalBitmap image) {
        }

        default void onImageRequestFailed() {
        }

        default void revert() {
        }

        default void launchCamera() {
        }

        default void launchImagePicker() {
        }

        default void setImage(@NotNull GridImage image) {
        }

        default void refreshGrid() {
        }

        /**
         * The default ignores both callbacks, so neither save nor discard runs unless an
         * implementation invokes one of them.
         */
        default void promptForSaveConfirmation(@NotNull Runnable saveConfirmedCallback, @NotNull Runnable discardConfirmedCallback) {
        }

        default void getContactsPermissions() {
        }

        default void presentDatePicker() {
        }

        default void enterEditMode(int rowViewIndex, int columnViewIndex) {
        }

        default void editColumns() {
        }

        /**
         * Receives the selection from before the change and whether the grid is loading.
         */
        default void ensureSelectionVisible(@NotNull GridSelection previousSelection, boolean isLoading) {
        }

        default void toggleBoolean() {
        }

        default void tapLink(CellHyperlink hyperlink) {
        }

        default void expandRow(int rowViewIndex) {
        }

        default void revertUnparsedInput() {
        }

        default void lockRow(int rowViewIndex, boolean lock) {
        }

        default void cutRow(int rowViewIndex) {
        }

        default void cancelCutRow() {
        }

        default void indentRow(int rowViewIndex, boolean indent) {
        }

        default void insertRow(int rowViewIndex, boolean below) {
        }

        default void startDraggingRows(int rowViewIndex) {
        }

        default void promptForDeleteRow(int rowViewIndex) {
        }

        default void deleteRow(int rowViewIndex) {
        }

        default void lockColumn(int columnViewIndex, boolean lock) {
        }

        default void pasteRow(int rowViewIndex) {
        }

        default void promptUnhideColumn(int columnViewIndex, int checkedItem) {
        }

        default void hideColumn(int columnViewIndex, boolean hide) {
        }

        default void pasteClipboardText() {
        }
    }

    /**
     * Read-only view of the grid that the state machine queries; it exposes no mutators.
     */
    interface GridProvider {

        int getColumnCount();
        int getRowCount();

        /**
         * @return the editability of the selected cells, or null if unknown
         */
        @Nullable Editability getEditability(GridSelection gridSelection);

        int getFirstVisibleRowIndex();

        int getLastVisibleRowIndex();

        int getTopOnscreenRowIndex();

        int getVisibleRowCount();

        int getLeftmostOnscreenColumnIndex();

        int getFirstVisibleColumnIndex();

        @KeepForTest
        @NotNull
        ColumnInfo getColumnInfo(int rowIndex, int columnIndex);

        boolean isValidGridRow(int rowIndex);

        boolean isVisibleGridRow(int rowViewIndex);

        boolean isVisibleGridColumn(int columnIndex);

        boolean isPasteAboveBlocked(int rowViewIndex);

        boolean canUnhideColumn(int columnIndex);

        boolean canEditColumns();

        boolean hasPendingChanges();

        long getRowIdFromIndex(int rowIndex);

        long getColumnIdFromIndex(int columnIndex);

        boolean canMoveRow(int rowViewIndex);

        int getColumnIndexFromIdIfVisible(long columnId);

        int getRowIndexFromIdIfVisible(long rowId);

        boolean isGridCommentOnly();

        boolean isGridViewOnly();

        boolean getSupportsColumnToolbar();

        boolean isReport();

        long getActiveFilterId();

        boolean hasFormula(GridSelection selection);

        int getFirstVisibleRowAboveCurrent(int gridRowIndex);

        /** Also finds rows under collapsed parents; null for reports and unknown ids. */
        @Nullable Integer getRowIndexFromId(long rowId);

        int getParentRow(int rowIndex);

        @KeepForTest
        interface ColumnInfo {
            boolean hasPreferredContacts();

            boolean isValidated();

            @NotNull ColumnType.CellType getCellType();

            boolean hasOptions();

            boolean isMultiSelect();

            boolean isFormulaColumn();

            boolean isBaselineColumn();

        }

        /**
         * How far the selected cells can be edited; intersect combines the values of several
         * cells.
         */
        enum Editability {
            /**
             * the cell editor is available to the user
             */
            ALLOWED,
            /**
             * the cell editor is available to the user, the cells are locked
             */
            ALLOWED_LOCKED,
            /**
             * related selected cells are system generated values editing is prohibited
             */
            SYSTEM_GENERATED,
            /**
             * related selected cells are locked, editing is blocked
             */
            LOCKED,
            /**
             * cells cannot be modified
             */
            CANNOT_BE_MODIFIED,
            /**
             * the row is a group heading, whose cells are not edited
             */
            GROUP_HEADING;

            /**
             * @return true if the this state allows the user to edit the value
             */
            public boolean isEditable() {
                // ALLOWED_LOCKED is editable, while LOCKED is not; isLocked is true only for
                // LOCKED, so it is false for ALLOWED_LOCKED.
                return (this == ALLOWED) || (this == ALLOWED_LOCKED);
            }

            public boolean isLocked() {
                return this == LOCKED;
            }

            /**
             * @param editability1 first element of the intersection
             * @param editability2 second element of the intersection
             * @return the behavior of editability1 compounded with editability2
             */
            @NotNull
            public static Editability intersect(@NotNull Editability editability1, @NotNull Editability editability2) {
                // A non-editable argument is returned as is, and the first argument is checked
                // first, so with two non-editable values the first one wins. For example,
                // intersect(LOCKED, SYSTEM_GENERATED) gives LOCKED, while
                // intersect(SYSTEM_GENERATED, LOCKED) gives SYSTEM_GENERATED.
                if (!editability1.isEditable()) {
                    return editability1;
                }
                if (!editability2.isEditable()) {
                    return editability2;
                }
                // Both values are editable at this point, and a single ALLOWED_LOCKED is enough.
                // So intersect(ALLOWED, ALLOWED_LOCKED) gives ALLOWED_LOCKED, and only two ALLOWED
                // values give ALLOWED.
                if (editability1 == ALLOWED_LOCKED || editability2 == ALLOWED_LOCKED) {
                    return ALLOWED_LOCKED;
                }
                return ALLOWED;
            }
        }
    }

    /**
     * An attached image as handed to setImage: its size, an id and a provider for the stream to
     * upload.
     */
    interface GridImage {
        int getWidth();
        int getHeight();
        @NotNull
        String getImageId();
        @NotNull
        UploadStreamProvider getStreamProvider();

    }

    /**
     * Outcome passed to handleSaveResponse together with the nullable server response code.
     */
    enum SaveResultCode {
        OK, FAILURE, FAILURE_PARSING, OBJECT_NOT_FOUND, INVALID_DATA, INVALID_MIXEDCONTENT,
    }
}
