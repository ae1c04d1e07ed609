/*
 * Adapts the shared grid behavior to sheets. It picks the toolbar adapters for work-app mode and
 * enables toolbar items and context-menu entries from per-row and per-column bit flags, which it
 * reads from the current sheet data. It also turns user actions into view-model calls. Row actions
 * arrive by four routes: the context menu, toolbar actions, drag gestures and the grid state
 * machine's action handler. Most of them end in a SheetViewModel call that carries a listener made
 * by the view delegate. Cut and paste share the current data's move context: a successful cut puts
 * the behavior in paste mode until a paste commits or a cancel clears it.
 */
package com.cytefen.android.activity.sheet;

import android.app.AlertDialog;
import android.view.Menu;

import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.statemachine.CommonViewStateMachine;
import com.cytefen.android.activity.sheet.statemachine.GridSelection;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine;
import com.cytefen.android.activity.sheet.statemachine.ListStateMachine;
import com.cytefen.android.activity.sheet.view.GridUtilsKt;
import com.cytefen.android.activity.sheet.view.grid.GridController;
import com.cytefen.android.activity.sheet.viewmodel.ActionRow;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.framework.model.GridViewMode;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.util.Assume;
import com.cytefen.smsheet.SheetEditor;
import com.cytefen.smsheet.async.CallbackFactory;

import java.util.Objects;

/**
 * Provides default behavior for implementations of {@link GridController.ViewDelegate}
 * In addition to the grid view, sheet behavior supports sheet only features such as rows
 * and expanded rows.
 */
public final class SheetBehavior extends GridBehavior
{
    /**
     * Returned by getViewModel; every row, column and move-context query in this class reads this
     * model's current data.
     */
    public final SheetViewModel m_viewModel;
    /**
     * Kept here as well as passed to the superclass, so sheet code can show dialogs, check license
     * requests, and route send, update request, quick sort and column editing.
     */
    public final GridBehavior.GridBehaviorDelegate m_behaviorDelegate;
    /**
     * When true, the work-app cell and row adapters are chosen and the column toolbar is refused.
     * With a non-editable sheet, it also hides the toolbar's toggleable items and add views.
     */
    public final boolean m_inWorkApp;
    public final Runnable m_homePressedAction;

    /**
     * Chosen once in the constructor from inWorkApp; the same holds for the row pair below.
     */
    public ToolbarAdapter m_sheetCellQuickToolbarAdapter;
    public ToolbarAdapter m_sheetCellExpandedToolbarAdapter;

    public ToolbarAdapter m_sheetRowQuickToolbarAdapter;
    public ToolbarAdapter m_sheetRowExpandedToolbarAdapter;

    /**
     * Same classes in both modes, because onPrepareColumnToolbar returns before using them in the
     * work app.
     */
    public ToolbarAdapter m_sheetColumnQuickToolbarAdapter = new SheetColumnQuickToolbarAdapter();
    public ToolbarAdapter m_sheetColumnExpandedToolbarAdapter = new SheetColumnExpandedToolbarAdapter();

    public SheetBehavior(CytefenActivity activity,
                         SheetViewModel sheetViewModel,
                         GridBehaviorDelegate behaviorDelegate,
                         boolean inWorkApp,
                         Runnable homePressedAction,
                         CallbackFactory callbackFactory)
    {
        super(activity, activity.getActivity().getResources(), behaviorDelegate, callbackFactory, inWorkApp);

        m_viewModel = sheetViewModel;
        m_behaviorDelegate = behaviorDelegate;
        m_inWorkApp = inWorkApp;

        m_homePressedAction = homePressedAction;

        // Each pair is a quick adapter plus an expanded adapter. Every choice depends only on
        // inWorkApp.
        m_sheetCellQuickToolbarAdapter = inWorkApp ? new WorkAppSheetCellQuickToolbarAdapter() : new SheetCellQuickToolbarAdapter();
        m_sheetCellExpandedToolbarAdapter = inWorkApp ? new WorkAppSheetCellExpandedToolbarAdapter() : new SheetCellExpandedToolbarAdapter();

        m_sheetRowQuickToolbarAdapter = inWorkApp ? new WorkAppSheetRowQuickToolbarAdapter() : new SheetRowQuickToolbarAdapter();
        m_sheetRowExpandedToolbarAdapter = inWorkApp ? new WorkAppSheetRowExpandedToolbarAdapter() : new SheetRowExpandedToolbarAdapter();
    }

    @Override
    public void destroy()
    {
        // Detaches the handler that setCommonViewStateMachine added, before the superclass tears
        // down. After this, a state machine that outlives this behavior no longer calls back into
        // it. The instanceof test also rejects null.
        if (m_commonViewStateMachine != null && m_commonViewStateMachine instanceof GridStateMachine)
        {
            ((GridStateMachine) m_commonViewStateMachine).removeActionHandler(m_gridActionHandler);
        }
        super.destroy();
    }

    @Override
    public void setCommonViewStateMachine(CommonViewStateMachine commonViewStateMachine)
    {
        super.setCommonViewStateMachine(commonViewStateMachine);

        // Only a grid state machine takes this handler. Menu actions for a list state machine go
        // through the instanceof ListStateMachine branches in onRowMenuItemSelected.
        if (m_commonViewStateMachine != null && m_commonViewStateMachine instanceof GridStateMachine)
        {
            ((GridStateMachine) m_commonViewStateMachine).addActionHandler(m_gridActionHandler);
        }
    }

    /**
     * Callbacks the grid state machine makes once it has settled a user action. Each one forwards
     * to this behavior's own row and column methods, so grid, menu and toolbar paths share the
     * same view-model calls.
     */
    public final GridStateMachine.GridActionHandler m_gridActionHandler = new GridStateMachine.GridActionHandler()
    {

        @Override
        public void appendNewRow()
        {
            // Index one past the row count: with 12 rows, display state is saved for index 13
            // before the new row exists.
            int newRowIndex = getViewModel().getCurrentData().getGridRowCount() + 1;
            if (m_viewDelegate != null)
            {
                m_viewDelegate.saveGridDisplayStateForRow(newRowIndex);
            }

            // Inserts through onRowAdd, which always passes index 0 with the VisualAdd policy.
            onRowAdd();
        }

        @Override
        public void expandRow(int position)
        {
            // Assumes the row at this position is a GridRow; true asks for the expansion change to
            // be persisted.
            final GridRow row = (GridRow) getViewModel().getCurrentData().getRow(position);
            onRowExpand(row, true);
        }

        @Override
        public void promptForDeleteRow(final int rowIndex)
        {
            // Only shows the confirmation. The state machine's deleteRow runs only if the user
            // confirms and the behavior has not been destroyed by then.
            onDeleteRow(rowIndex, () -> m_commonViewStateMachine.deleteRow(rowIndex));
        }

        @Override
        public void promptUnhideColumn(int columnIndex, final int hiddenColumnIndex)
        {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

            // Whichever button closes the dialog, dismissal taps the header of columnIndex again
            // through the grid state machine. That is the only use of columnIndex here.
            dialogBuilder.setTitle(R.string.dialog_unhide_column_title)
                    .setPositiveButton(R.string.dialog_unhide_column_confirmation, (dialog, which) -> {
                        MetricsEvents.makeUIAction(Action.UNHIDE_DIALOG_CONFIRM_TAPPED).report();

                        // A true result means the license request was taken over, so the column
                        // stays hidden and nothing else runs.
                        if (m_behaviorDelegate.handleLicenseRequest(Label.UNHIDE_COLUMN))
                        {
                            return;
                        }

                        // Passing false for hide unhides hiddenColumnIndex through the same
                        // updateColumn path used for hiding.
                        SheetBehavior.this.hideColumn(hiddenColumnIndex, false);
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> MetricsEvents.makeUIAction(Action.UNHIDE_DIALOG_CANCEL_TAPPED).report())
                    .setOnDismissListener(dialogInterface -> ((GridStateMachine) m_commonViewStateMachine).tapColumnHeader(columnIndex));

            m_behaviorDelegate.showDialog(dialogBuilder.create());
        }

        @Override
        public void deleteRow(int rowPosition)
        {
            SheetBehavior.this.deleteRow(rowPosition);
        }

        @Override
        public void indentRow(int rowIndex, boolean isIndenting)
        {
            onIndentRow(rowIndex, isIndenting);
        }

        @Override
        public void lockRow(int rowIndex, boolean isLocked)
        {
            onLockRow(rowIndex, isLocked);
        }

        @Override
        public void insertRow(int rowIndex, boolean aboveCurrentSelection)
        {
            if (aboveCurrentSelection)
            {
                onInsertRowAbove(rowIndex);
            }
            else
            {
                onInsertRowBelow(rowIndex);
            }
        }

        @Override
        public void cutRow(int cutRowIndex)
        {
            SheetBehavior.this.cutRow(cutRowIndex);
        }

        @Override
        public void pasteRow(int insertAboveRowIndex)
        {
            // Uses the pasting_row progress text; unlike onPasteBeforeRow, it reports no
            // move-complete metric here.
            pasteBeforeRow(insertAboveRowIndex, R.plurals.pasting_row);
        }

        @Override
        public void cancelCutRow()
        {
            // Goes through cancelPasteMode, which prefers a list state machine's cancelCutRow when
            // one is set.
            cancelPasteMode(MetricsEvents.ActionSource.MENU);
        }

        @Override
        public void showFilterDialog()
        {
        }

        @Override
        public void editColumns()
        {
            // Hands the whole sheet view model to the delegate's column editor.
            m_behaviorDelegate.onEditColumns(m_viewModel);
        }
    };

    @Override
    public boolean onPrepareRowToolbar(ExpandableToolbarContentsManipulator toolbar, int rowPosition)
    {
        // Bit flags for this row, read from the current sheet data; setToolbarForRow decodes them.
        final int flags = GridUtilsKt.getRowFlags(m_viewModel.getCurrentData(), rowPosition);

        // Shared static helper, so anything holding row adapters applies the same flag rules.
        setToolbarForRow(toolbar, m_sheetRowQuickToolbarAdapter, m_sheetRowExpandedToolbarAdapter, m_inWorkApp,
                m_viewModel.getCurrentData().isEditable(), flags);

        // The superclass still runs its own preparation, but this override always returns true so
        // the row toolbar is shown.
        Assume.resultDoesntMatter(super.onPrepareRowToolbar(toolbar, rowPosition));
        return true;
    }

    /**
     * Installs the row adapters and enables each row item from one bit of rowFlags: 0x4 update
     * request, 0x2 send, 0x8 both inserts, 0x20 indent, 0x40 outdent, 0x200 lock, 0x10 delete,
     * 0x80 cut. For example, flags 0x18 enable only insert above, insert below and delete.
     */
    public static void setToolbarForRow(ExpandableToolbarContentsManipulator toolbar, ToolbarAdapter sheetRowQuickToolbarAdapter, ToolbarAdapter sheetRowExpandedToolbarAdapter,
                                        boolean inWorkApp, boolean isEditable, int rowFlags)
    {
        toolbar.setToolbarContents(sheetRowQuickToolbarAdapter, sheetRowExpandedToolbarAdapter, R.string.quick_toolbar_root_content_description, R.string.toolbar_root_content_description);

        toolbar.enableToolbarItem(ActionItem.ROW_TOOLBAR_UPDATE_REQUEST, (rowFlags & 4) != 0);
        toolbar.enableToolbarItem(ActionItem.ROW_TOOLBAR_SEND_ROW, (rowFlags & 2) != 0);
        toolbar.enableToolbarItem(ActionItem.ROW_TOOLBAR_INSERT_ABOVE, (rowFlags & 8) != 0);
        toolbar.enableToolbarItem(ActionItem.ROW_TOOLBAR_INSERT_BELOW, (rowFlags & 8) != 0);
        toolbar.enableToolbarItem(ActionItem.ROW_TOOLBAR_INDENT, (rowFlags & 0x20) != 0);
        toolbar.enableToolbarItem(ActionItem.ROW_TOOLBAR_OUTDENT, (rowFlags & 0x40) != 0);
        toolbar.enableToolbarItem(ActionItem.ROW_TOOLBAR_LOCK, (rowFlags & 0x200) != 0);
        toolbar.enableToolbarItem(ActionItem.ROW_TOOLBAR_DELETE, (rowFlags & 0x10) != 0);
        toolbar.enableToolbarItem(ActionItem.ROW_TOOLBAR_CUT, (rowFlags & 0x80) != 0);

        // Only a non-editable sheet in the work app hides the add views and toggleables; in every
        // other case setShouldHideAddViews receives false.
        final boolean hideToggleables = inWorkApp && !isEditable;
        toolbar.setShouldHideAddViews(hideToggleables);

        if (hideToggleables)
        {
            toolbar.hideToggleables();
        }
    }

    @Override
    public void onPrepareRowMenu(Menu menu, int rowPosition)
    {
        // For example, with a cut pending and flags 0x1B8, masking with 0x100 leaves 0x100, so
        // every flagged entry except paste above is removed.
        final int flags = GridUtilsKt.getRowFlags(m_viewModel.getCurrentData(), rowPosition);

        // While a row is cut, only the paste flag is kept
        updateRowMenu(menu, m_viewModel.getCurrentData().getMoveContext().hasCutRow() ? flags & 0x100 : flags,
                getCurrentMode());
    }

    /**
     * Removes each menu entry whose flag bit is clear; it never adds entries back. Items with no
     * flag check, such as edit, are left alone. The mode adjustments run before any removal so
     * that they affect the checks below.
     */
    public static void updateRowMenu(Menu menu, int flags, GridViewMode currentMode)
    {
        final boolean isGrid = currentMode == GridViewMode.Grid;
        final boolean isList = currentMode == GridViewMode.List;

        // 0x1e0 is 0x20 | 0x40 | 0x80 | 0x100. For example, flags 0x1F8 in Calendar mode become
        // 0x18 here, then 0x10 after the Calendar step, so delete is the only flagged entry left.
        if (!isGrid && !isList)
        {
            // If we're not in grid or list modes, we don't allow indent, outdent, cut and paste row
            flags &= ~0x1e0;
        }

        if (currentMode == GridViewMode.Calendar)
        {
            // Calendar mode doesn't allow inserting rows
            flags &= ~8;
        }

        // One bit governs both insert entries, as it does on the toolbars.
        if ((flags & 8) == 0)
        {
            menu.removeItem(R.id.menu_insert_above);
            menu.removeItem(R.id.menu_insert_below);
        }

        if ((flags & 0x80) == 0)
        {
            menu.removeItem(R.id.menu_cut);
        }

        // In onPrepareRowMenu, this bit is the only one that survives while a row is cut.
        if ((flags & 0x100) == 0)
        {
            menu.removeItem(R.id.menu_paste_above);
        }

        if ((flags & 0x10) == 0)
        {
            menu.removeItem(R.id.menu_delete);
        }

        if ((flags & 0x20) == 0)
        {
            menu.removeItem(R.id.menu_indent);
        }

        if ((flags & 0x40) == 0)
        {
            menu.removeItem(R.id.menu_outdent);
        }

        if ((flags & 4) == 0)
        {
            menu.removeItem(R.id.menu_update_request);
        }

        if ((flags & 2) == 0)
        {
            menu.removeItem(R.id.menu_send);
        }
    }

    @Override
    public boolean onPrepareCellToolbar(ExpandableToolbarContentsManipulator toolbar, GridSelection selection)
    {
        // Same bit layout as setToolbarForRow, applied to the cell adapters and CELL_ items;
        // selection.y is the selected cell's row.
        toolbar.setToolbarContents(m_sheetCellQuickToolbarAdapter, m_sheetCellExpandedToolbarAdapter, R.string.quick_toolbar_root_content_description, R.string.toolbar_root_content_description);

        final int rowFlags = GridUtilsKt.getRowFlags(m_viewModel.getCurrentData(), selection.y);
        toolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_UPDATE_REQUEST, (rowFlags & 4) != 0);
        toolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_SEND_ROW, (rowFlags & 2) != 0);
        toolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_INSERT_ABOVE, (rowFlags & 8) != 0);
        toolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_INSERT_BELOW, (rowFlags & 8) != 0);
        toolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_DELETE_ROW, (rowFlags & 0x10) != 0);
        toolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_INDENT, (rowFlags & 0x20) != 0);
        toolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_OUTDENT, (rowFlags & 0x40) != 0);
        toolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_LOCK_ROW, (rowFlags & 0x200) != 0);
        toolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_CUT_ROW, (rowFlags & 0x80) != 0);

        // Same rule as for the row toolbar: hide only for a non-editable sheet in the work app.
        final boolean hideToggleables = m_inWorkApp && !m_viewModel.getCurrentData().isEditable();
        toolbar.setShouldHideAddViews(hideToggleables);

        if (hideToggleables)
        {
            toolbar.hideToggleables();
        }

        // Superclass preparation still runs; true is always returned.
        Assume.resultDoesntMatter(super.onPrepareCellToolbar(toolbar, selection));
        return true;
    }

    @Override
    public boolean onRowMenuItemSelected(int itemId, int rowPosition)
    {
        // Edit goes straight to onRowEdit without the state machine.
        if (itemId == R.id.menu_edit)
        {
            onRowEdit(rowPosition);
            return true;
        }

        // With no state machine, the item is still consumed (true) but nothing happens; the same
        // holds for every branch below that checks the state machine.
        if (itemId == R.id.menu_insert_above)
        {
            if (m_commonViewStateMachine != null)
            {
                m_commonViewStateMachine.insertRow(true, rowPosition);
            }
            return true;
        }

        if (itemId == R.id.menu_insert_below)
        {
            if (m_commonViewStateMachine != null)
            {
                m_commonViewStateMachine.insertRow(false, rowPosition);
            }
            return true;
        }

        if (itemId == R.id.menu_cut)
        {
            // Cut, paste, indent and outdent only act through a ListStateMachine. With a grid
            // state machine, these items are consumed with no effect.
            if (m_commonViewStateMachine != null && m_commonViewStateMachine instanceof ListStateMachine)
            {
                ((ListStateMachine) m_commonViewStateMachine).onCutRow(rowPosition);
            }
            return true;
        }

        if (itemId == R.id.menu_paste_above)
        {
            if (m_commonViewStateMachine != null && m_commonViewStateMachine instanceof ListStateMachine)
            {
                ((ListStateMachine) m_commonViewStateMachine).onPasteBeforeRow(rowPosition);
            }
            return true;
        }

        if (itemId == R.id.menu_indent)
        {
            if (m_commonViewStateMachine != null && m_commonViewStateMachine instanceof ListStateMachine)
            {
                ((ListStateMachine) m_commonViewStateMachine).onIndentRow(rowPosition, true);
            }
            return true;
        }

        if (itemId == R.id.menu_outdent)
        {
            if (m_commonViewStateMachine != null && m_commonViewStateMachine instanceof ListStateMachine)
            {
                ((ListStateMachine) m_commonViewStateMachine).onIndentRow(rowPosition, false);
            }
            return true;
        }

        // Deletion here only prompts; the state machine decides when the row is actually deleted.
        if (itemId == R.id.menu_delete)
        {
            if (m_commonViewStateMachine != null)
            {
                m_commonViewStateMachine.promptForDeleteRow(rowPosition);
            }
            return true;
        }

        if (itemId == R.id.menu_send)
        {
            // Send and update request go to the delegate with the menu's row position and need no
            // state machine.
            m_behaviorDelegate.onSend(rowPosition);
            return true;
        }

        if (itemId == R.id.menu_update_request)
        {
            m_behaviorDelegate.onUpdateRequest(rowPosition);
            return true;
        }

        // False lets the caller handle ids this sheet menu does not know.
        return false;
    }

    @Override
    public void onRowClick(final ActionRow item)
    {
        // Same one-past-the-count index as the handler's appendNewRow: with 12 rows, state is
        // saved for 13.
        int newRowIndex = getViewModel().getCurrentData().getGridRowCount() + 1;
        if (m_viewDelegate != null)
        {
            m_viewDelegate.saveGridDisplayStateForRow(newRowIndex);
        }

        // A list state machine performs the append itself; otherwise the row is inserted directly.
        if (m_commonViewStateMachine != null && m_commonViewStateMachine instanceof ListStateMachine)
        {
            ((ListStateMachine) m_commonViewStateMachine).appendNewRow();
        }
        else
        {
            onRowAdd();
        }
    }

    @Override
    public void onRowExpand(GridRow row, boolean persistRowExpandChangeToServer)
    {
        if (m_viewDelegate != null)
        {
            // Saves display state for the row's view-model index, not its on-screen position,
            // before the expansion changes the layout.
            m_viewDelegate.saveGridDisplayStateForRow(row.getViewModelIndex());
        }

        // Also passes whether a cut row is pending, taken from the move context.
        getViewModel().expandRow(getCytefenActivity(), row.getViewModelIndex(), persistRowExpandChangeToServer,
                m_viewDelegate.createRowOperationListener(null, SheetViewModel.RowOperationListener.Operation.EXPAND), isInPasteMode());
    }

    @Override
    public boolean onPrepareColumnToolbar(ExpandableToolbarContentsManipulator toolbar, int mapPos)
    {
        // False tells the caller there is no column toolbar in the work app; nothing is installed.
        if (m_inWorkApp)
        {
            return false;
        }

        toolbar.setToolbarContents(m_sheetColumnQuickToolbarAdapter, m_sheetColumnExpandedToolbarAdapter, R.string.quick_column_toolbar_root_content_description, R.string.column_toolbar_root_content_description);

        // Column flag bits: 0x1 edit, 0x2 both sort directions, 0x4 lock, 0x8 hide. For example,
        // 0x6 enables both sorts and lock, and disables edit and hide.
        int columnFlags = m_viewModel.getCurrentData().getColumnOperationFlags(mapPos);
        toolbar.enableToolbarItem(ActionItem.COLUMN_TOOLBAR_EDIT, (columnFlags & 1) != 0);
        toolbar.enableToolbarItem(ActionItem.COLUMN_TOOLBAR_SORT_A_Z, (columnFlags & 2) != 0);
        toolbar.enableToolbarItem(ActionItem.COLUMN_TOOLBAR_SORT_Z_A, (columnFlags & 2) != 0);
        toolbar.enableToolbarItem(ActionItem.COLUMN_TOOLBAR_LOCK, (columnFlags & 4) != 0);
        toolbar.enableToolbarItem(ActionItem.COLUMN_TOOLBAR_HIDE, (columnFlags & 8) != 0);

        Assume.resultDoesntMatter(super.onPrepareColumnToolbar(toolbar, mapPos));
        return true;
    }


    @Override
    public SheetViewModel getViewModel()
    {
        return m_viewModel;
    }

    @Override
    public void onLongPressDragAreaOfRow(int rowPosition, RowDragHandler rowDragHandler)
    {
        // Dragging only starts when the row's cut bit 0x80 is set and the view model accepts the
        // cut. The metric, the search-view collapse and the drag start all run only after both
        // checks pass, in that order.
        final int flags = GridUtilsKt.getRowFlags(m_viewModel.getCurrentData(), rowPosition);
        if ((flags & 0x80) == 0)
        {
            return;
        }

        if (!cutRow(rowPosition))
        {
            return;
        }

        MetricsEvents.makeUIAction(Action.MOVE_ROW_BEGIN, MetricsEvents.ActionSource.GESTURE).report();

        m_behaviorDelegate.collapseSearchView();

        rowDragHandler.onRowDragStart(rowPosition);
    }

    @Override
    public void updateDropTarget(int rowPosition, boolean isPasteForbidden)
    {
        // Stores the hovered drop row and whether pasting there is forbidden in the view model,
        // where onRowDropped reads it back from the move context.
        m_viewModel.updateDropTarget(rowPosition, isPasteForbidden);
    }

    @Override
    public boolean onRowDropped()
    {
        // A drop is rejected when the drop index is -1, when no row is cut, or when the drop index
        // equals the first cut row. The last case is dropping a row onto itself.
        final SheetViewModel.SheetData.MoveContext moveContext = m_viewModel.getCurrentData().getMoveContext();
        final int dropRowIndex = moveContext.getDropRowIndex();
        final boolean isValidIndex = dropRowIndex != -1;

        if (!isValidIndex || !moveContext.hasCutRow() || dropRowIndex == moveContext.getFirstCutRowIndex())
        {
            return false;
        }

        // Engagement and metrics events are reported only for a drop that will actually paste.
        ApptentiveEngagement.ROW_MOVED.report();

        MetricsEvents.makeUIAction(Action.MOVE_ROW_COMPLETE, MetricsEvents.ActionSource.GESTURE).report();

        if (m_viewDelegate != null)
        {
            // Display state is saved for the drop row before the paste reshuffles the rows.
            m_viewDelegate.saveGridDisplayStateForRow(dropRowIndex);
        }

        // Uses the moving_row progress text, where menu and handler pastes use pasting_row.
        pasteBeforeRow(dropRowIndex, R.plurals.moving_row);
        return true;
    }

    @Override
    public void columnResized(final Integer columnIndex, float newWidth)
    {
        // A width of exactly zero is a request to hide the column. It only opens a confirmation
        // dialog; the column is hidden only after the user confirms and the license check passes.
        if (newWidth == 0)
        {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle(R.string.dialog_hide_column_title)
                    .setPositiveButton(R.string.dialog_hide_column_confirmation, (dialog, which) -> {
                        MetricsEvents.makeUIAction(Action.HIDE_DIALOG_CONFIRM_TAPPED).report();

                        if (m_behaviorDelegate.handleLicenseRequest(Label.HIDE_COLUMN))
                        {
                            return;
                        }

                        // Hides through the grid state machine's updateColumn, like the toolbar's
                        // hide action.
                        hideColumn(columnIndex, true);
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> MetricsEvents.makeUIAction(Action.HIDE_DIALOG_CANCEL_TAPPED).report());
            m_behaviorDelegate.showDialog(dialogBuilder.create());
        }
        else
        {
            // Any other width is truncated to an int (120.7 becomes 120) and applied through
            // updateColumn with the RESIZED_COLUMN message.
            MetricsEvents.makeUIAction(Action.COLUMN_RESIZED).report();
            ((GridStateMachine) m_commonViewStateMachine).updateColumn(columnIndex, OnMessageChangeListener.GridMessage.RESIZED_COLUMN, () -> m_viewModel.setColumnWidth(getCytefenActivity(), columnIndex, (int) newWidth, m_viewDelegate.createColumnOperationListener(0)));
        }
    }

    @Override
    public boolean isInPasteMode()
    {
        // Paste mode is simply whether the move context holds a cut row; there is no separate
        // flag.
        return m_viewModel.getCurrentData().getMoveContext().hasCutRow();
    }

    @Override
    public boolean isPasteAboveBlocked(int rowIndex)
    {
        return m_viewModel.getCurrentData().getMoveContext().isPasteAboveBlocked(rowIndex);
    }

    @Override
    public void cancelPasteMode(MetricsEvents.ActionSource actionSource)
    {
        // A list state machine runs its own cancel; without one, the view model clears the cut
        // directly with the given source.
        if (m_commonViewStateMachine != null && m_commonViewStateMachine instanceof ListStateMachine)
        {
            ((ListStateMachine) m_commonViewStateMachine).cancelCutRow();
        }
        else
        {
            m_viewModel.cancelPasteMode(actionSource);
        }
    }

    @Override
    public void cancelCutRow(MetricsEvents.ActionSource actionSource)
    {
        // Unlike cancelPasteMode, this always goes straight to the view model and never consults
        // the state machine.
        m_viewModel.cancelPasteMode(actionSource);
    }

    @Override
    public Runnable getHomePressedAction()
    {
        return m_homePressedAction;
    }

    @Override
    public void onCutRow(int fromRowIndex)
    {
        // When the view model refuses the cut, no metric is reported and paste mode is not
        // started.
        if (!cutRow(fromRowIndex))
        {
            return;
        }

        MetricsEvents.makeUIAction(Action.MOVE_ROW_BEGIN, MetricsEvents.ActionSource.MENU).report();
        // Paste mode needs a paste delegate; a null one makes requireNonNull throw after the cut
        // has begun.
        Objects.requireNonNull(m_pasteDelegate).startPasteMode(fromRowIndex);
    }

    /**
     * Returns whether the view model began a move-by-cut for this row. Drag and menu cuts both
     * depend on this result.
     */
    public final boolean cutRow(int rowIndex)
    {
        return getViewModel().startMoveRowByCutting(rowIndex);
    }

    @Override
    public void onPasteBeforeRow(int beforeRowIndex)
    {
        MetricsEvents.makeUIAction(Action.MOVE_ROW_COMPLETE, MetricsEvents.ActionSource.MENU).report();
        pasteBeforeRow(beforeRowIndex, R.plurals.pasting_row);
    }

    /**
     * Commits the pending move so that the cut rows land before insertToIndex. When the first cut
     * row is a GridRow, topAfterInsert carries that row's id, and the view delegate is given the
     * insert target's physical position. Otherwise null is passed as the position.
     */
    public final void pasteBeforeRow(int insertToIndex, int progressMessageId)
    {
        final SheetViewModel.SheetData sheetViewModel = getViewModel().getCurrentData();
        final RowViewModel rowViewModelTop = sheetViewModel.getRow(sheetViewModel.getMoveContext().getFirstCutRowIndex());

        GridViewModel.RowPosition topAfterInsert = null;

        if (rowViewModelTop instanceof GridRow)
        {
            final long rowIdOfTop = ((GridRow) rowViewModelTop).getId();
            // The physical position comes back as a long and is narrowed to int.
            final int physicalTop = (int) sheetViewModel.getPhysicalPositionFromRow(insertToIndex);
            topAfterInsert = new GridViewModel.RowPosition(rowIdOfTop);

            if (m_viewDelegate != null)
            {
                // Passes the position's offset object together with the physical row; the call's
                // result is not used here.
                m_viewDelegate.getScrollOffsetForRow(physicalTop, topAfterInsert.getOffset());
            }
        }

        getViewModel().commitMoveRowByPasting(getCytefenActivity(), insertToIndex, topAfterInsert,
                m_viewDelegate.createMoveRowListener(progressMessageId));
    }

    @Override
    public void onRowAdd()
    {
        // Always passes index 0 with the VisualAdd policy.
        getViewModel().insertRow(getCytefenActivity(), 0, SheetEditor.RowInsertPolicy.VisualAdd,
                m_viewDelegate.createRowOperationListener(R.string.inserting_row, SheetViewModel.RowOperationListener.Operation.ADD));
    }

    @Override
    public void onInsertRowAbove(int rowIndex)
    {
        // The row index and VisualAbove policy pick the insertion point; the operation tag is
        // INSERT_ABOVE.
        getViewModel().insertRow(getCytefenActivity(), rowIndex, SheetEditor.RowInsertPolicy.VisualAbove,
                m_viewDelegate.createRowOperationListener(R.string.inserting_row, SheetViewModel.RowOperationListener.Operation.INSERT_ABOVE));

    }

    @Override
    public void onInsertRowBelow(int rowIndex)
    {
        // Mirrors onInsertRowAbove with the VisualBelow policy and the INSERT_BELOW tag.
        getViewModel().insertRow(getCytefenActivity(), rowIndex, SheetEditor.RowInsertPolicy.VisualBelow,
                m_viewDelegate.createRowOperationListener(R.string.inserting_row, SheetViewModel.RowOperationListener.Operation.INSERT_BELOW));
    }

    @Override
    public void onDeleteRow(final int rowIndex, Runnable deleteAction)
    {
        // Cancel has no listener, so it just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton(getActivity().getString(R.string.dialog_cancel), null);
        builder.setPositiveButton(getActivity().getString(R.string.delete), (dialog, which) -> {
            // A confirmation tapped after destroy does nothing.
            if (!m_isDestroyed)
            {
                deleteAction.run();
            }
        });

        // The row name must parse as an integer; for example, a row named "7" is shown as row 7. A
        // leaf row gets only a message. A row with children gets a title plus a warning about its
        // child rows.
        final GridRow row = (GridRow) getViewModel().getCurrentData().getRow(rowIndex);
        if (row.isLeaf())
        {
            builder.setMessage(getActivity().getString(R.string.delete_row_number, Integer.valueOf(row.getName())));
        }
        else
        {
            builder.setTitle(getActivity().getString(R.string.delete_row_number_with_children, Integer.valueOf(row.getName())));
            builder.setMessage(getActivity().getString(R.string.delete_child_rows));
        }

        AlertDialog dialog = builder.create();
        m_behaviorDelegate.showDialog(dialog);
    }

    @Override
    public void deleteRow(int rowIndex)
    {
        getViewModel().deleteRow(getCytefenActivity(), rowIndex,
                m_viewDelegate.createRowOperationListener(R.string.deleting_row, SheetViewModel.RowOperationListener.Operation.DELETE));
    }

    @Override
    public void onIndentRow(int rowIndex, final boolean isIndent)
    {
        // The progress text follows the direction, but both directions use the INDENT operation
        // tag.
        final int messageId = isIndent ? R.string.indenting : R.string.outdenting;
        getViewModel().indentRow(getCytefenActivity(), rowIndex, isIndent,
                m_viewDelegate.createRowOperationListener(messageId, SheetViewModel.RowOperationListener.Operation.INDENT));
    }

    public final void onLockRow(int rowIndex, final boolean lock)
    {
        // Locking and unlocking share the LOCK tag and differ only in progress text.
        final int messageId = lock ? R.string.locking : R.string.unlocking;
        getViewModel().lockRow(getCytefenActivity(), rowIndex, lock,
                m_viewDelegate.createRowOperationListener(messageId, SheetViewModel.RowOperationListener.Operation.LOCK));
    }

    public final void onLockColumn(int columnIndex, final boolean lock)
    {
        // Called from the runnable that lockColumn hands to the grid state machine.
        final int messageId = lock ? R.string.locking : R.string.unlocking;
        getViewModel().lockColumn(getCytefenActivity(), columnIndex, lock, m_viewDelegate.createColumnOperationListener(messageId));
    }

    public final void onHideColumn(int columnIndex, final boolean hide)
    {
        // Passes message id 0 where lock passes a string id; the hide flag also covers unhiding.
        getViewModel().hideColumn(getCytefenActivity(), columnIndex, hide, m_viewDelegate.createColumnOperationListener(0));
    }

    @Override
    public boolean handleToolbarAction(ActionItem actionItem, GridSelection selection, Label action)
    {
        // Every row and cell case except send and update request casts the state machine to
        // GridStateMachine, so those cases need a grid state machine to be set.
        switch (actionItem)
        {
            case ROW_TOOLBAR_DELETE:
                ((GridStateMachine) m_commonViewStateMachine).promptForDeleteRow(selection.y);
                return true;
            // Indent, outdent and cut take no row index, so the state machine works on its own
            // current selection.
            case ROW_TOOLBAR_INDENT:
                ((GridStateMachine) m_commonViewStateMachine).indentRow(true);
                return true;
            case ROW_TOOLBAR_OUTDENT:
                ((GridStateMachine) m_commonViewStateMachine).indentRow(false);
                return true;
            case ROW_TOOLBAR_SEND_ROW:
                // fall through
            case CELL_TOOLBAR_SEND_ROW:
                m_behaviorDelegate.onSend(selection.y);
                return true;
            case ROW_TOOLBAR_UPDATE_REQUEST:
                // fall through
            case CELL_TOOLBAR_UPDATE_REQUEST:
                m_behaviorDelegate.onUpdateRequest(selection.y);
                return true;
            case ROW_TOOLBAR_CUT:
                ((GridStateMachine) m_commonViewStateMachine).cutRow();
                return true;
            case CELL_TOOLBAR_CUT_ROW:
                // The state machine's cutRow takes no index, so the selection is widened to the
                // whole row first.
                expandSelectionToRow(selection.y);
                ((GridStateMachine) m_commonViewStateMachine).cutRow();
                return true;
            case ROW_TOOLBAR_INSERT_ABOVE:
                ((GridStateMachine) m_commonViewStateMachine).insertRow(true, selection.y);
                return true;
            case ROW_TOOLBAR_INSERT_BELOW:
                ((GridStateMachine) m_commonViewStateMachine).insertRow(false, selection.y);
                return true;
            case ROW_TOOLBAR_LOCK:
                // fall through
            case CELL_TOOLBAR_LOCK_ROW:
                // Toggles from the row's current lock state: a locked row is unlocked and an
                // unlocked row is locked.
                final GridRow row = (GridRow) getViewModel().getCurrentData().getRow(selection.y);
                ((GridStateMachine) m_commonViewStateMachine).lockRow(!row.isLocked());
                return true;
            case CELL_TOOLBAR_DELETE_ROW:
                ((GridStateMachine) m_commonViewStateMachine).promptForDeleteRow(selection.y);
                return true;
            case CELL_TOOLBAR_INDENT:
                ((GridStateMachine) m_commonViewStateMachine).indentRow(true);
                return true;
            case CELL_TOOLBAR_OUTDENT:
                ((GridStateMachine) m_commonViewStateMachine).indentRow(false);
                return true;
            case CELL_TOOLBAR_INSERT_ABOVE:
                ((GridStateMachine) m_commonViewStateMachine).insertRow(true, selection.y);
                return true;
            case CELL_TOOLBAR_INSERT_BELOW:
                ((GridStateMachine) m_commonViewStateMachine).insertRow(false, selection.y);
                return true;
            case COLUMN_TOOLBAR_SORT_A_Z:
                MetricsEvents.makeUIAction(Action.COLUMN_TOOLBAR_SORT_TAPPED, Label.ASCENDING).report();
                // selection.x is the column; true sorts ascending and false, below, sorts
                // descending.
                m_behaviorDelegate.onQuickSort(m_viewModel, selection.x, true);
                return true;
            case COLUMN_TOOLBAR_SORT_Z_A:
                MetricsEvents.makeUIAction(Action.COLUMN_TOOLBAR_SORT_TAPPED, Label.DESCENDING).report();
                m_behaviorDelegate.onQuickSort(m_viewModel, selection.x, false);
                return true;
            case COLUMN_TOOLBAR_EDIT:
                // The optional label is attached to the metric only when one is given.
                if (action != null)
                {
                    MetricsEvents.makeUIAction(Action.COLUMN_TOOLBAR_COLUMN_PROPERTIES_TAPPED, action).report();
                }
                else
                {
                    MetricsEvents.makeUIAction(Action.COLUMN_TOOLBAR_COLUMN_PROPERTIES_TAPPED).report();
                }
                m_behaviorDelegate.onEditColumns(m_viewModel);
                return true;
            case COLUMN_TOOLBAR_LOCK:
                final ColumnViewModel column = m_viewModel.getCurrentData().getColumn(selection.x);
                // The metric picked below reflects the lock state before the toggle; toLocked is
                // the state being requested.
                final boolean toLocked = !column.isLocked();
                if (column.isLocked())
                {
                    if (action != null)
                    {
                        MetricsEvents.makeUIAction(Action.COLUMN_TOOLBAR_UNLOCK_COLUMN_TAPPED, action).report();
                    }
                    else
                    {
                        MetricsEvents.makeUIAction(Action.COLUMN_TOOLBAR_UNLOCK_COLUMN_TAPPED).report();
                    }
                }
                else
                {
                    if (action != null)
                    {
                        MetricsEvents.makeUIAction(Action.COLUMN_TOOLBAR_LOCK_COLUMN_TAPPED, action).report();
                    }
                    else
                    {
                        MetricsEvents.makeUIAction(Action.COLUMN_TOOLBAR_LOCK_COLUMN_TAPPED).report();
                    }
                }
                lockColumn(selection.x, toLocked);
                return true;
            case COLUMN_TOOLBAR_HIDE:
                MetricsEvents.makeUIAction(Action.COLUMN_TOOLBAR_HIDE_COLUMN_TAPPED).report();
                // Unlike a zero-width resize, the toolbar hide needs no confirmation dialog.
                hideColumn(selection.x, true);
                return true;
            default:
                // All other items, including those not handled here, fall back to the grid
                // behavior.
                return super.handleToolbarAction(actionItem, selection, action);
        }
    }

    /**
     * Routes through the state machine's updateColumn with the message that matches the direction.
     * The runnable performs the actual lockColumn call on the view model.
     */
    public final void lockColumn(final int selectedColumnIndex, boolean lock)
    {
        ((GridStateMachine) m_commonViewStateMachine).updateColumn(selectedColumnIndex, lock ? OnMessageChangeListener.GridMessage.LOCKED_COLUMN : OnMessageChangeListener.GridMessage.UNLOCKED,
                () -> onLockColumn(selectedColumnIndex, lock));
    }

    /**
     * Used both to hide and to unhide, from the toolbar, the zero-width resize and the unhide
     * dialog.
     */
    public final void hideColumn(final int selectedColumnIndex, boolean hide)
    {
        ((GridStateMachine) m_commonViewStateMachine).updateColumn(selectedColumnIndex,
                hide ? OnMessageChangeListener.GridMessage.COLUMN_HIDDEN : OnMessageChangeListener.GridMessage.COLUMN_UNHIDDEN,
                () -> onHideColumn(selectedColumnIndex, hide));
    }

    @Override
    public int getContextMenuId()
    {
        // Context menu that onPrepareRowMenu trims and onRowMenuItemSelected handles.
        return R.menu.activity_sheet_context;
    }
}
