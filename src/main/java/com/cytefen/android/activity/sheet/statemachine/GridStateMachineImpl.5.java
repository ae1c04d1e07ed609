package com.cytefen.android.activity.sheet.statemachine;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.vision.barcode.Barcode;
import com.cytefen.android.activity.sheet.OnMessageChangeListener;
import com.cytefen.android.framework.model.LocationData;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.util.LocalBitmap;

/**
 * Implementation of the {@link com.cytefen.android.activity.sheet.statemachine.GridStateMachine} holding
 * the state of the sheet grid.  Events reach the state machine and are handled appropriately for the current state.
 */

public final class GridStateMachineImpl implements GridStateMachine {

    @NonNull
    public GridSelection m_selection = GridSelection.forNoSelection();

    @NonNull
    public OnEditBarStateChangeListener.EditBarState m_editBarState = OnEditBarStateChangeListener.EditBarState.HIDDEN_FAB_HIDDEN;

    public final GridProvider m_gridProvider;

    public final GridRequestDispatcher m_gridRequestDispatcher;

    /**
     * Common interface to which requests to perform instance method operations on {@link GridStateMachine}
     * instances are made.
     */
    public interface GridRequestDispatcher {
        /**
         * Dispatch request to perform the given action on the {@link GridStateMachine}.
         */
        void dispatchRequest(@NonNull Runnable action);
    }

    // =============================================================================================
    // State: WaitingForExternalResult
    // =============================================================================================

    /**
     * Helper state used to wait for external state responses that can come back with
     * cancellation or error results.
     */
    public final class WaitingForExternalResult extends GridState {

        @NonNull
        public final GridStateName m_stateName;

        @NonNull
        public final GridState m_nextState;

        public final boolean m_shouldRestoreActivityResult;

        public WaitingForExternalResult(@NonNull GridStateName stateName, @NonNull GridState nextState) {

            // Defaults to not restoring the background image on entry.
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
                // The background image is restored only when the state was built with
                // shouldRestoreActivityResult set to true.
                requestRestoreBackgroundImageOperation();
            }
        }

        @NonNull
        @Override
        public GridStateName getName() {

            return m_stateName;
        }

        @NonNull
        @Override
        public GridState handleImageRequestResponseFailure() {

            // A failed image request is reported but keeps this state, so a later result or cancel
            // can still arrive.
            m_gridRequestDispatcher.dispatchRequest(() -> requestNotifyImageRequestFailed());

            return this;
        }

        @NonNull
        @Override
        public GridState handleImageRequestResponseOk(@NonNull final LocalBitmap image) {

            // A successful response only reports the bitmap; the state changes when setImage is
            // called.
            m_gridRequestDispatcher.dispatchRequest(() -> requestNotifyImageRequestSuccess(image));

            return this;
        }

        @NonNull
        @Override
        public GridState setImage(@NonNull final GridImage image) {

            // The image is handed through the dispatcher to the machine's own setImage, while this
            // call returns m_nextState and leaves the waiting state.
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

        @NonNull
        @Override
        public GridState cancelExternalRequest() {

            // Cancelling moves to m_nextState without dispatching any request.
            return m_nextState;
        }

        @Override
        public boolean canSetImage() {
            // Images may be set while waiting for an external result.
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

            // Marks the selection as holding invalid input for as long as this state lasts.
            setSelectionStyle(OnGridSelectionChangeListener.SelectionStyle.INVALID);

            setPickerState(OnPickerStateChangeListener.PickerState.HIDE);

            // With the keyboard shown there is no toolbar; otherwise the grid toolbar stays
            // visible but disabled.
            setToolbarState(isKeyboardShown(m_editBarState) ? OnToolbarStateChangeListener.ToolbarState.NO_TOOLBAR : OnToolbarStateChangeListener.ToolbarState.GRID_TOOLBAR_DISABLED);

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

            // The allow action runs before the machine moves to m_nextStateAllow.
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
            // Any edit moves to m_nextStateEdit, which is null when this state was built without
            // an edit state.
            return m_nextStateEdit;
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
            // Both ids 0 mean no saved row and no saved column.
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
            // Without a current selection nothing is restored; the selection is reset instead.
            if (!m_selection.hasSelection()) {
                resetSelection();
                return;
            }

            int rowIndex = 0;

            // An id of 0 means no row, so the row index stays 0 and the provider is not asked.
            if (m_selectedRowId != 0) {
                rowIndex = m_gridProvider.getRowIndexFromIdIfVisible(m_selectedRowId);
            }

            int columnIndex = 0;

            if (m_selectedColumnId != 0) {
                columnIndex = m_gridProvider.getColumnIndexFromIdIfVisible(m_selectedColumnId);
            }

            // The provider reports -1 when the saved row or column is no longer visible; then the
            // selection is cleared without scrolling.
            if ((rowIndex == -1) || (columnIndex == -1)) {
                setSelectionDontScroll(GridSelection.forNoSelection());
            } else {

                GridSelection selection = new GridSelection(columnIndex, rowIndex);

                // Only a scrolling restore also resets the edit bar to HIDDEN_FAB_HIDDEN; the
                // non-scrolling path leaves the edit bar state as it is.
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
                // Ids are read only when both are still 0, so a second call keeps what the first
                // saved. A row-only selection stores column id 0, and a column-only selection
                // stores row id 0.
                m_selectedColumnId = ((m_selection.isCell() || m_selection.isColumn()) ? m_gridProvider.getColumnIdFromIndex(m_selection.x) : 0L);
                m_selectedRowId = ((m_selection.isCell() || m_selection.isRow()) ? m_gridProvider.getRowIdFromIndex(m_selection.y) : 0L);
            }
        }

    }
}
