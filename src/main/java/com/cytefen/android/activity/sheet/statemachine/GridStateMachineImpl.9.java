package com.cytefen.android.activity.sheet.statemachine;
import com.cytefen.android.activity.sheet.OnMessageChangeListener;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.GridProvider.ColumnInfo;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnAppbarStateChangeListener.AppbarState;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnEditBarStateChangeListener.EditBarState;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnGridSelectionChangeListener.SelectionStyle;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnPickerStateChangeListener.PickerState;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine.OnToolbarStateChangeListener.ToolbarState;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.CellHyperlink;

/**
 * The grid state machine; each state is an inner class that updates the shared selection and UI
 * state and returns the next state.
 */
public final class GridStateMachineImpl implements GridStateMachine
{
    /**
     * Runs requests against the grid.
     */
    public interface GridRequestDispatcher
    {
        void dispatchRequest( Runnable requestAction );
    }

    public final GridRequestDispatcher m_gridRequestDispatcher;
    public final GridProvider m_gridProvider;

    /**
     * Starts with no selection; the states below read and replace it through setSelection.
     */
    public GridSelection m_selection = GridSelection.forNoSelection();

    /**
     * Save error message from the last save.
     */
    public String m_saveErrorMessage;

    public final class Remeasuring extends RefreshingBase
    {
        public Remeasuring()
        {
            super( /* message important */ false, RefreshingReason.DEFAULT, false, true );
        }
    }

    /**
     * Cell selection with the dropdown picker open and unfiltered; the sheet can be updated and
     * images set.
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

        /**
         * Tapping a cell moves the selection, asks the grid to leave edit mode and closes the
         * picker by returning to plain selection.
         */
        @Override
        public GridState tapGridCell( final int x, final int y )
        {
            setSelection( x, y );
            m_gridRequestDispatcher.dispatchRequest( () -> requestExitEditMode() );

            return new CellSelection();
        }

        /**
         * Unlike a plain tap, no exit from edit mode is requested; the row expands and then lands
         * in CellSelection.
         */
        @Override
        public GridState tapGridCellExpand( final int x, final int y )
        {
            setSelection( x, y );
            return new ExpandRow( GridStateName.CELL_SELECTION_EXPANDING_ROW, new CellSelection() );
        }

        @Override
        public GridState doubleTapGridCell( final int x, final int y )
        {
            return enterEditModeForDoubleTap( this, x, y );
        }

        /**
         * A long press asks the grid to expand its toolbar instead of leaving edit mode.
         */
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

        /**
         * The selection moves to row 0 only for a visible column, but edit mode is left and the
         * picker closed either way.
         */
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

        /**
         * Touching outside the content and pressing back both close the picker the same way.
         */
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

        /**
         * Reads the column of the current selection, not of the changed value. Multi-select
         * columns keep the picker open while dirty, since more values may follow.
         */
        @Override
        public GridState valueChanged( final String newValue )
        {
            ColumnInfo column = m_gridProvider.getColumnInfo( m_selection.x, m_selection.y );

            return isMultiSelect( column ) ? new CellSelectionDirtyWithDropdownPicker() : new CellSelectionDirty();
        }

        /**
         * The image request is dispatched before switching to the immediate-save state.
         */
        @Override
        public GridState setImage( final GridImage image )
        {
            m_gridRequestDispatcher.dispatchRequest( () -> requestSetImage( image ) );

            return cellSelectionSavingImmediately();
        }

        @Override
        public GridState takePhoto()
        {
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
            return new CellEditWithDropdownPicker();
        }

        /**
         * isOnline and reason are ignored; any pending changes are dropped.
         */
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

        /**
         * Stays in this state so the picker is still shown after the external action.
         */
        @Override
        public GridState prepareExternalAction()
        {
            doPrepareExternalAction();

            return this;
        }
    }

    /**
     * Cell selection while the date picker is shown; the dropdown picker is hidden and the toolbar
     * is non-interactive.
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
            // The edit bar FAB is enabled only when the selected cell is editable.
            setEditBarStatePerCellEditability( m_selection.x, m_selection.y, EditBarState.HIDDEN_FAB_ENABLED, EditBarState.HIDDEN_FAB_DISABLED );
            setToolbarState( ToolbarState.GRID_TOOLBAR_NONINTERACTIVE );
            setPickerState( PickerState.HIDE );
            setAppbarState( AppbarState.SCROLLABLE_SHOW );

            // Requested after the UI states are set, so the date picker opens over the final
            // layout.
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

        /**
         * Cancelling leaves edit mode without saving and returns to plain selection.
         */
        @Override
        public GridState datePickerCancelled()
        {
            m_gridRequestDispatcher.dispatchRequest( () -> requestExitEditMode() );

            return new CellSelection();
        }
    }

    /**
     * Shown after a failed save; m_label is kept so a retry saves with the same label.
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
            // Picker and appbar state are not set here, so they stay as the previous state left
            // them.
            setSelectionStyle( SelectionStyle.ERROR );
            setEditBarState( EditBarState.HIDDEN_FAB_ENABLED );
            setToolbarState( ToolbarState.NO_TOOLBAR );
        }

        /**
         * Reverting drops the failed change and any cell tapped while in error, then shows a timed
         * notice.
         */
        @Override
        public GridState changeReverted()
        {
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

            return cellSelectionSaving( m_label );
        }

        @Override
        public GridState cancelSaveError()
        {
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
            m_saveErrorMessage = null;
            return retrySaveError();
        }

        /**
         * Tapping the failed cell goes back to editing it. Tapping any other cell stores it as the
         * preselection and retries the save.
         */
        @Override
        public GridState tapGridCell( final int x, final int y )
        {
            m_saveErrorMessage = null;
            if( ( m_selection.x == x ) && ( m_selection.y == y ) )
            {
                MetricsEvents.makeUIAction( Action.SAVE_ERROR_CELL_EDITED ).report();
                clearPreselection();
                return new CellEditDirty();
            }
            MetricsEvents.makeUIAction( Action.SAVE_ERROR_DIFFERENT_CELL_TAPPED ).report();
            setPreselection( x, y );
            return retrySaveError();
        }

        @Override
        public GridState tapGridCellExpand( final int x, final int y )
        {
            m_saveErrorMessage = null;
            return retrySaveError();
        }

        /**
         * Same as tapGridCell, but the different-cell metric is not reported.
         */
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

        /**
         * Keeps the unsaved changes and stays in the error state; a null reason is reported as
         * Label.UNKNOWN.
         */
        @Override
        public GridState refreshGrid( final boolean isOnline, final Label reason )
        {
            requestRefreshGridWithChanges( ( ( reason != null ) ? reason : Label.UNKNOWN ) );
            return this;
        }

        @Override
        public GridState saveThenRefresh( final Label label )
        {
            return doSaveThenRefreshGridInSelectionMode( label );
        }

        /**
         * The preselection is cleared first, so no tapped cell is kept after the changes are
         * discarded.
         */
        @Override
        public GridState discardThenRefresh()
        {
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
}
