/*
 * Adapts the shared grid behavior to reports. The constructor fixes four toolbar adapters, taking
 * the work-app or standard variant of each according to inWorkApp. The two toolbar-preparation
 * methods install these adapters, hide add views for non-editable reports in the work app, and let
 * the base class prepare the rest. They then disable items that make no sense on group heading
 * rows. Paste, column resizing and long-press dragging are no-ops or report false, while
 * action-row clicks, drop-target updates and drops throw. Row expansion also arrives from a
 * handler registered on a GridStateMachine, which destroy unregisters before the base cleanup.
 */
package com.cytefen.android.activity.sheet;

import android.view.Menu;

import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.statemachine.CommonViewStateMachine;
import com.cytefen.android.activity.sheet.statemachine.GridSelection;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine;
import com.cytefen.android.activity.sheet.viewmodel.ActionRow;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.ReportViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.util.Assume;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.async.CallbackFactory;

public final class ReportBehavior extends GridBehavior
{
    public final ReportViewModel m_viewModel;
    public final Runnable m_homePressedAction;

    public final ToolbarAdapter m_reportCellQuickToolbarAdapter;
    public final ToolbarAdapter m_reportCellExpandedToolbarAdapter;
    public final ToolbarAdapter m_reportRowQuickToolbarAdapter;
    public final ToolbarAdapter m_reportRowExpandedToolbarAdapter;
    /**
     * Kept alongside the adapters because toolbar preparation also needs it to decide whether add
     * views are hidden.
     */
    public final boolean m_inWorkApp;

    /**
     * Registered with a GridStateMachine in setCommonViewStateMachine and removed in destroy; the
     * same instance is used both times, so the removal matches the registration.
     */
    public final GridStateMachine.GridActionHandler m_gridActionHandler = new GridStateMachine.GridActionHandler()
    {
        @Override
        public void expandRow(int rowNumber)
        {
            // Assumes the row at rowNumber is a GridRow. Expansions from the state machine pass
            // false, so they are not persisted to the server.
            GridRow gridRow = (GridRow) getViewModel().getCurrentData().getRow(rowNumber);
            ReportBehavior.this.onRowExpand(gridRow, false);
        }
    };

    public ReportBehavior(CytefenActivity cytefenActivity, ReportViewModel viewModel, final GridBehaviorDelegate delegate, boolean inWorkApp,
                          Runnable homePressedAction, final CallbackFactory callbackFactory)
    {
        super(cytefenActivity, cytefenActivity.getActivity().getResources(), delegate, callbackFactory, inWorkApp);
        m_viewModel = viewModel;
        // All four adapters follow the same flag, so a behavior never mixes work-app and standard
        // toolbars.
        m_reportCellQuickToolbarAdapter = inWorkApp ? new WorkAppReportCellQuickToolbarAdapter() :
                                                      new ReportCellQuickToolbarAdapter();
        m_reportCellExpandedToolbarAdapter = inWorkApp ? new WorkAppReportCellExpandedToolbarAdapter() :
                                                         new ReportCellExpandedToolbarAdapter();
        m_reportRowQuickToolbarAdapter = inWorkApp ? new WorkAppReportRowQuickToolbarAdapter() :
                                                      new ReportRowQuickToolbarAdapter();
        m_reportRowExpandedToolbarAdapter = inWorkApp ? new WorkAppReportRowExpandedToolbarAdapter() :
                                                         new ReportRowExpandedToolbarAdapter();

        m_inWorkApp = inWorkApp;
        m_homePressedAction = homePressedAction;
    }

    @Override
    public int getContextMenuId()
    {
        return R.menu.activity_report_context;
    }

    @Override
    public void onPrepareRowMenu(Menu menu, final int rowIdx)
    {
    }

    @Override
    public boolean onRowMenuItemSelected(int itemID, int rowIdx)
    {
        // Only the edit item is handled; any other id returns false to report it unhandled.
        if (itemID == R.id.menu_edit)
        {
            onRowEdit(rowIdx);
            return true;
        }
        return false;
    }


    @Override
    public boolean onPrepareCellToolbar(final ExpandableToolbarContentsManipulator gridToolbar, GridSelection selection)
    {
        gridToolbar.setToolbarContents(m_reportCellQuickToolbarAdapter, m_reportCellExpandedToolbarAdapter, R.string.quick_toolbar_root_content_description, R.string.toolbar_root_content_description);
        final boolean shouldHideAddViews = m_inWorkApp && !m_viewModel.getCurrentData().isEditable(); // non-editable reports in the work app hide add views
        gridToolbar.setShouldHideAddViews(shouldHideAddViews);
        if (shouldHideAddViews)
        {
            gridToolbar.hideToggleables();
        }

        // The base result is ignored, and this method returns true whatever it reports. The
        // enabling below runs after it, so for these items it is the last setting applied.
        Assume.resultDoesntMatter(super.onPrepareCellToolbar(gridToolbar, selection));

        // disabled if this is a group heading row
        GridViewModelData currentData = getViewModel().getCurrentData();
        // selection.y is the row and selection.x the column, as the getCell call below shows; the
        // row must be a GridRow for the cast to succeed.
        GridRow gridRow = (GridRow) currentData.getRow(selection.y);
        gridToolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_COMMENT_COUNT, !gridRow.isGroupHeading());
        gridToolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_ATTACHMENT_COUNT, !gridRow.isGroupHeading());
        gridToolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_SEND_ROW_LINK, !gridRow.isGroupHeading());

        MainGridCell gridCell = (MainGridCell) currentData.getCell(selection.y, selection.x);
        // Copy needs both checks. For a group total cell it is disabled even when
        // isCellCopyToolbarItemEnabled returns true, and for any other cell it follows that
        // method.
        final boolean enableCopyToolbarItem = (gridCell.getGroupHeaderCellType() != DisplayValue.GroupHeaderCellType.GroupHeaderCellTypeTotal) &&
                                              isCellCopyToolbarItemEnabled(selection);
        gridToolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_COPY, enableCopyToolbarItem);

        return true;
    }

    @Override
    public boolean isInPasteMode()
    {
        // Reports never enter paste mode, so both paste checks return false and cancelPasteMode
        // does nothing; onRowExpand passes this false value on.
        return false;
    }

    @Override
    public boolean isPasteAboveBlocked(int rowIndex)
    {
        return false;
    }

    @Override
    public void cancelPasteMode(MetricsEvents.ActionSource source)
    {
        // no op
    }

    @Override
    public boolean onPrepareRowToolbar(ExpandableToolbarContentsManipulator gridToolbar, int rowIdx)
    {
        // Mirrors onPrepareCellToolbar for a whole row, using the row adapters and the ROW_TOOLBAR
        // items; there is no copy check here.
        gridToolbar.setToolbarContents(m_reportRowQuickToolbarAdapter, m_reportRowExpandedToolbarAdapter, R.string.quick_toolbar_root_content_description, R.string.toolbar_root_content_description);
        final boolean shouldHideAddViews = m_inWorkApp && !m_viewModel.getCurrentData().isEditable(); // non-editable reports in the work app hide add views
        gridToolbar.setShouldHideAddViews(shouldHideAddViews);
        if (shouldHideAddViews)
        {
            gridToolbar.hideToggleables();
        }

        Assume.resultDoesntMatter(super.onPrepareRowToolbar(gridToolbar, rowIdx));

        // disabled if this is a group heading row
        final GridRow gridRow = (GridRow) getViewModel().getCurrentData().getRow(rowIdx);
        gridToolbar.enableToolbarItem(ActionItem.ROW_TOOLBAR_COMMENT_COUNT, !gridRow.isGroupHeading());
        gridToolbar.enableToolbarItem(ActionItem.ROW_TOOLBAR_ATTACHMENT_COUNT, !gridRow.isGroupHeading());
        gridToolbar.enableToolbarItem(ActionItem.ROW_TOOLBAR_SEND_ROW_LINK, !gridRow.isGroupHeading());

        return true;
    }

    @Override
    public void onRowClick(ActionRow row)
    {
        // Report grids have no action rows, so reaching this throws instead of ignoring the click.
        throw new UnsupportedOperationException("report doesn't have action rows");
    }

    @Override
    public void columnResized(Integer columnIndex, float size)
    {
        // no op
    }

    @Override
    public void onRowExpand(GridRow row, boolean persistChangeToServer)
    {
        // With no view delegate there is nothing to save display state on and no listener to pass,
        // so the expansion is skipped.
        if (m_viewDelegate != null)
        {
            //hold position here so that our scroll position doesn't get clobbered by notifications
            m_viewDelegate.saveGridDisplayStateForRow(row.getViewModelIndex());
            // The row's view-model index identifies it both for the saved display state and for
            // the expand.
            getViewModel().expandRow(getCytefenActivity(), row.getViewModelIndex(), persistChangeToServer,
                                     m_viewDelegate.createBasicRowOperationListener(), isInPasteMode());
        }
    }

    @Override
    public void onLongPressDragAreaOfRow(final int rowIdx, final RowDragHandler rowDragHandler)
    {
        // no op
    }

    @Override
    public void updateDropTarget(final int rowIndex, final boolean dropAborted)
    {
        // onLongPressDragAreaOfRow does nothing for reports, and both drop-target updates and
        // drops throw.
        throw new UnsupportedOperationException("report rows cannot be dragged");
    }

    @Override
    public boolean onRowDropped()
    {
        throw new UnsupportedOperationException("report rows cannot be dropped");
    }

    @Override
    public Runnable getHomePressedAction()
    {
        return m_homePressedAction;
    }

    @Override
    public ReportViewModel getViewModel()
    {
        return m_viewModel;
    }

    @Override
    public void setCommonViewStateMachine(final CommonViewStateMachine commonViewStateMachine)
    {
        super.setCommonViewStateMachine(commonViewStateMachine);

        // Only a GridStateMachine accepts action handlers; registering lets its expandRow requests
        // reach onRowExpand through m_gridActionHandler.
        if (m_commonViewStateMachine != null && m_commonViewStateMachine instanceof GridStateMachine)
        {
            ((GridStateMachine)m_commonViewStateMachine).addActionHandler(m_gridActionHandler);
        }
    }

    @Override
    public void destroy()
    {
        // The handler is removed before super.destroy using the same check as registration, so a
        // machine of another type is left alone.
        if (m_commonViewStateMachine != null && m_commonViewStateMachine instanceof GridStateMachine)
        {
            ((GridStateMachine)m_commonViewStateMachine).removeActionHandler(m_gridActionHandler);
        }

        super.destroy();
    }
}
