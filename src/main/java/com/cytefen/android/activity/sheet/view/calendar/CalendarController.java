/*
 * Shows a sheet's rows as a calendar and acts as one of the view controllers the grid activity can
 * switch between. The constructor connects the row behavior and the action mode. createView
 * inflates the layout, looks up the views, registers a listener for view-model updates and wires
 * the buttons. onStart and reloadData load the view model's current data and calendar display
 * state into the calendar view. onDestroy saves the top row and unregisters the listener. When the
 * view model is a report, the controller also drives page navigation and a page-number message.
 * createView must run before onStart, reloadData or onDestroy, since those read the calendar view
 * it assigns.
 */
package com.cytefen.android.activity.sheet.view.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.cytefen.android.R;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.framework.activity.CytefenActivityBase;
import com.cytefen.android.activity.row.RowEditorController;
import com.cytefen.android.activity.sheet.ActionModeProvider;
import com.cytefen.android.activity.sheet.FabReportBehavior;
import com.cytefen.android.activity.sheet.GridActionMode;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.activity.sheet.GridBehavior;
import com.cytefen.android.activity.sheet.GridMessageListener;
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase;
import com.cytefen.android.activity.sheet.view.ReportNavigationView;
import com.cytefen.android.activity.sheet.view.floatingactionbutton.FloatingActionButton;
import com.cytefen.android.activity.sheet.view.grid.GridController;
import com.cytefen.android.activity.sheet.viewmodel.GridDisplayState;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.ReportViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.metrics.MetricsTiming;
import com.cytefen.android.metrics.MetricsTimings;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.legacymvc.WithActionBarController;
import com.cytefen.android.framework.legacymvc.PersistentViewController;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras;
import com.cytefen.android.util.Assume;
import com.cytefen.android.ux.dialog.FloatingMessage;

public class CalendarController implements
        ViewController,
        ViewControllerSwitcherBase.Reloadable,
        ViewControllerWithExtras,
        PersistentViewController,
        WithActionBarController,
        GridActivity.ShowProgressController,
        RowEditorController.RowEditorStateListener,
        GridActivity.FloatingMessageController {

    /**
     * Shared with the behavior and row listeners; every load, refresh and reload goes through it.
     */
    private final GridViewModel m_viewModel;
    /**
     * Null when no start row was given; otherwise onStart scrolls to the task one below this
     * index.
     */
    private final Integer m_startRowViewModelIndex;
    private ReportNavigationView m_navigationContainer;
    private Toolbar m_toolbar;
    private CytefenCalendarView m_calendarView;
    private FloatingActionButton m_calendarToday;
    private View m_progressBar;
    private FloatingMessage m_floatingMessage;
    private GridViewModel.GridUpdateStateListener m_gridUpdateStateListener;
    private FabReportBehavior m_fabScrollingBehavior;
    private final GridBehavior m_behavior;
    private final GridActionMode m_gridActionMode;
    /**
     * Fixed at construction; every cast to ReportViewModel in the navigation code is guarded by
     * this flag or reached through the navigation buttons.
     */
    private final boolean m_isReport;
    @SuppressWarnings("SpellCheckingInspection")
    private CytefenActivityBase m_owner;

    /**
     * Builds the behavior from the factory first, because both the action mode and the delegates
     * below are attached to that instance.
     */
    public CalendarController(GridViewModel viewModel, ActionModeProvider actionModeProvider, Context context, @Nullable GridRow startRow, GridActivity.BehaviorFactory behaviorFactory) {
        m_isReport = viewModel instanceof ReportViewModel;
        m_startRowViewModelIndex = (startRow != null) ? startRow.getViewModelIndex() : null;

        m_behavior = behaviorFactory.create();
        m_gridActionMode = new GridActionMode(context, actionModeProvider, m_behavior);
        m_viewModel = viewModel;

        // Paste requests from the behavior open the action mode in its paste state.
        m_behavior.setPasteDelegate(m_gridActionMode::initActionModeForStartOfPasteMode);
        m_behavior.setViewDelegate(new GridController.ViewDelegate() {
            @Override
            public SheetViewModel.RowOperationListener createRowOperationListener(Integer progressMessageResId, SheetViewModel.RowOperationListener.Operation operation) {
                // Row operations get a listener that shows progress with the given message; the
                // operation kind is not used here.
                return new RowOperationListener(progressMessageResId);
            }

            @Nullable
            @Override
            public SheetViewModel.ColumnOperationListener createColumnOperationListener(Integer progressMessageResId) {
                return null;
            }

            @Override
            public void saveGridDisplayStateForRow(int rowPosition) {

            }

            @Override
            public void getScrollOffsetForRow(int rowPosition, Point outScrollOffset) {

            }

            @Override
            public SheetViewModel.RowOperationListener createMoveRowListener(int targetRowViewModelIndex) {
                return null;
            }
        });
    }

    /*********************
     * showload progress *
     *********************/
    @Override
    public void showLoadProgress() {
        // The progress bar exists only after createView, so calls made earlier are ignored.
        if(m_progressBar != null) {
            m_progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearLoadProgress() {
        if(m_progressBar!=null) {
            m_progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void reloadData() {
        // Records the view's scroll state before the data is loaded again.
        saveScrollState();
        Assume.notNull(m_calendarView);
        m_calendarView.load(m_viewModel.getCalendarDisplayState(), m_viewModel.getCurrentData());
        updateReportNavigation();
    }

    @Override
    public void reportMetricsScreen() {
        MetricsReporter.getInstance().reportScreen(MetricsScreen.SHEET_CALENDAR);
    }

    @Override
    public void onCreate(CytefenActivity activity, final ViewControllerHost host) {
        // Asks the host to rebuild the action bar for this controller; onActionBarUpdate returns
        // null.
        host.invalidateActionBar();

        m_owner = (CytefenActivityBase) activity;
    }

    @Override
    public void onStart() {
        Assume.notNull(m_calendarView);
        m_calendarView.load(m_viewModel.getCalendarDisplayState(), m_viewModel.getCurrentData());
        // Example: a start row with view-model index 5 scrolls the calendar to task index 4.
        if (m_startRowViewModelIndex != null) {
            scrollToTask(m_startRowViewModelIndex - 1);
        }
        updateReportNavigation();
    }

    @Override
    public void onDestroy(boolean finishing) {
        // The calendar view is cleared last, because saveTopRowInfo still reads it.
        m_behavior.destroy();

        saveTopRowInfo();

        // Removes the listener registered in createView so the view model no longer calls into
        // this controller; the field is then cleared whether or not a listener existed.
        if (m_gridUpdateStateListener != null) {
            m_viewModel.removeUpdateStateListener(m_gridUpdateStateListener);
        }
        m_gridUpdateStateListener = null;

        m_calendarView = null;
    }

    /**
     * Records the calendar's top-left task row in the grid display state as a one-based row
     * number. When the view reports -1 (no row), row 1 is saved. Example: index 4 is saved as row
     * 5. Nothing is saved when the view model has no current data.
     */
    private void saveTopRowInfo() {
        GridViewModelData data = m_viewModel.getCurrentData();
        if (data == null) {
            return;
        }
        GridDisplayState gridDisplayState = m_viewModel.getGridDisplayState();
        Assume.notNull(m_calendarView);
        int topLeftTaskRowIndex = m_calendarView.getTopLeftTaskRowIndex();
        if(topLeftTaskRowIndex != -1) {
            // add one for row index which is not zero-based
            gridDisplayState.saveTopRow(data, topLeftTaskRowIndex+1);
        }
        else {
            gridDisplayState.saveTopRow(data, 1);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are never consumed here.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Nullable
    @Override
    public String getPersistenceId() {
        // Fixed key for this controller in persisted state.
        return "calendar_controller";
    }

    @Nullable
    @Override
    public ActionBarState onActionBarUpdate() {
        return null;
    }

    @Override
    public Toolbar getToolbar() {
        Assume.notNull(m_toolbar);
        return m_toolbar;
    }

    @Override
    public View createView(ViewGroup container) {
        Context context = container.getContext();
        // Inflated without attaching, so the container can add the returned view itself.
        final View v = LayoutInflater.from(context).inflate(R.layout.calendar_controller_layout, container, false);
        Assume.notNull(v);

        m_toolbar = (Toolbar) v.findViewById(R.id.toolbar_2);
        m_calendarView = (CytefenCalendarView) v.findViewById(R.id.calendar_view);

        View calendarToday = v.findViewById(R.id.calendar_today_button);
        Assume.notNull(calendarToday);
        m_calendarToday = (FloatingActionButton) calendarToday;
        m_calendarToday.setTooltip(container.getContext().getString(R.string.go_to_today));
        // A tap reports the metric and then scrolls the calendar to today.
        m_calendarToday.setOnClickListener(view -> {
            MetricsEvents.makeUIAction(Action.GO_TO_TODAY).report();
            scrollToToday();
        });
        m_calendarToday.setHitBoxView(v.findViewById(R.id.calendar_today_button_hitbox));
        View floatingMessage2 = v.findViewById(R.id.floating_message_2);
        Assume.notNull(floatingMessage2);
        m_floatingMessage = (FloatingMessage) floatingMessage2;

        // Register for changes in the sheet data.
        GridMessageListener updateListener = new GridMessageListener(m_floatingMessage, false);
        m_gridUpdateStateListener = new GridViewModel.DefaultGridUpdateStateListener(updateListener);
        m_viewModel.addUpdateStateListener(m_gridUpdateStateListener);

        // Both calls need the views looked up above; initTodayButton also needs the view model's
        // current data.
        initCalendarView();
        initTodayButton();

        m_progressBar = v.findViewById(R.id.refreshing_progress_bar_2);
        // Starts hidden; showLoadProgress and clearLoadProgress toggle it later.
        m_progressBar.setVisibility(View.GONE);

        View navigationContainer = v.findViewById(R.id.report_navigation_container);
        Assume.notNull(navigationContainer);
        m_navigationContainer = (ReportNavigationView) navigationContainer;
        View floatingMessageContainer = v.findViewById(R.id.floating_message_container);
        Assume.notNull(floatingMessageContainer);
        View behaviorOnTop = floatingMessageContainer;

        // The navigation bar and its left button are handed to a scrolling behavior attached to
        // the floating message container.
        m_fabScrollingBehavior = new FabReportBehavior(m_navigationContainer, m_navigationContainer.getLeftNavigationButton());
        m_fabScrollingBehavior.attachBehaviorTo(behaviorOnTop);

        m_navigationContainer.getLeftNavigationButton().setOnClickListener(clickView -> {
            // Each button moves the report one page and refreshes the grid only when goToPrevious
            // or goToNext reports that the page changed.
            if (((ReportViewModel) m_viewModel).goToPrevious()) {
                refreshViewModel();
            }
        });
        m_navigationContainer.getRightNavigationButton().setOnClickListener(clickView -> {
            if (((ReportViewModel) m_viewModel).goToNext()) {
                refreshViewModel();
            }
        });

        return v;
    }

    private void scrollToToday() {
        m_calendarView.scrollToToday();
    }

    private void initCalendarView() {
        m_calendarView.setOnRowClickListener(new CytefenCalendarView.OnRowClickListener() {
            @Override
            public void onRowClick(int rowPosition) {
                // The calendar reports a row position, which is mapped to a grid row before it
                // reaches the behavior.
                GridRow row = m_viewModel.getCurrentData().getGridRow(rowPosition);
                m_behavior.onRowClick(row);
            }

            @Override
            public void onRowLongPress(int rowIndex) {
                MetricsEvents.makeLongPress().report();
                GridRow row = m_viewModel.getCurrentData().getGridRow(rowIndex);
                // A long press opens the row's action mode; the null second argument is passed as
                // is.
                m_gridActionMode.showActionModeForGridRow(row, null);
            }

            @Override
            public void onRowSelectionCleared() {
                // Clearing the calendar selection also closes the action mode.
                m_gridActionMode.dismiss();
            }
        });
    }

    private void initTodayButton() {
        GridViewModelData data = m_viewModel.getCurrentData();
        // A range of 0 hides the button. Otherwise it is shown and enabled only when today is
        // above 0, so a range with today 0 gives a visible but disabled button.
        if (data.getRange() != 0) {
            m_calendarToday.setVisibility(View.VISIBLE);
            boolean enabled = (data.getToday() > 0);
            m_calendarToday.setEnabled(enabled);
        } else {
            m_calendarToday.setVisibility(View.GONE);
        }
    }

    /**********************
     * InstanceStatePersistence
    **********************/
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Scroll state is saved to the view first, then the calendar display state is written to
        // the bundle; restore reads it back from the same bundle.
        saveScrollState();
        m_viewModel.getCalendarDisplayState().save(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        m_viewModel.getCalendarDisplayState().restore(savedInstanceState);
    }

    private void saveScrollState() {
        m_calendarView.saveScrollState();
    }

    /**********************
     * GridActivity Updates
     **********************/
    @Override
    public void closedWithStatus(RowEditorController.GridStatus.Value status, @Nullable Long rowId) {
        // RefreshNeeded refreshes the grid and ReloadNeeded reloads the data. Any other status
        // leaves the view model alone.
        if (status == RowEditorController.GridStatus.Value.RefreshNeeded) {
            refreshViewModel();
        } else if (status == RowEditorController.GridStatus.Value.ReloadNeeded) {
            reloadViewModel(MetricsTimings.createViewModelLoad(Label.EDIT_OR_INSERT));
        }
    }

    private void refreshViewModel() {
        if (m_owner != null) {
            m_viewModel.refreshGrid(m_owner);
        }
    }

    private void reloadViewModel(@Nullable MetricsTiming timingTask) {
        if (m_owner != null) {
            // The timing argument is not passed on; only the owner is needed for the reload.
            m_viewModel.reloadData(m_owner);
        }
    }

    @Override
    public void showActiveMessageWithTimeout(int formatMessageId, int formatIntArg) {
        // Message requests made before createView are dropped.
        if (m_floatingMessage != null) {
            m_floatingMessage.showActiveMessageWithTimeout(formatMessageId, formatIntArg);
        }
    }

    /***************
     * Scroll
    ***************/
    private void scrollToTask(int taskIndex) {
        m_calendarView.scrollToTask(taskIndex);
    }

    /***************
     * Report navigation
    ***************/

    private void updateReportNavigation() {
        if (!m_isReport) {
            return;
        }

        // The navigation bar is shown only when the report has more than one page.
        if (((ReportViewModel) m_viewModel).getCurrentData().getLastPage() > 1) {
            m_navigationContainer.setVisibility(View.VISIBLE);
        } else {
            m_navigationContainer.setVisibility(View.GONE);
        }

        updatePageNumber();
    }

    private void updatePageNumber() {
        if(m_isReport) {
            ReportViewModel viewModel = (ReportViewModel)m_viewModel;
            updatePage(viewModel.getCurrentPage(), viewModel.getCurrentData().getLastPage());
        }
    }

    private void updatePage(int pageNumber, int pageTotal) {
        // The page-number message is shown only when there is at least one page. The button states
        // are still updated when there are no pages.
        if (pageTotal > 0) {
            String message = m_owner.getString(R.string.report_navigation_page_number, pageNumber, pageTotal);
            m_floatingMessage.showActiveMessageWithTimeout(message, 0);
        }

        // Example: page 1 of 3 disables previous and enables next. Page 3 of 3 enables previous
        // and disables next. A total of 1 disables both.
        boolean hasPrevious = (pageNumber > 1);
        boolean hasNext = (pageNumber != pageTotal && pageTotal > 1);

        m_navigationContainer.setNextEnabled(hasNext);
        m_navigationContainer.setPreviousEnabled(hasPrevious);
    }

    /**
     * Reports row-operation progress and errors through the owning activity; progress is shown
     * only when a message resource was supplied.
     */
    private class RowOperationListener implements SheetViewModel.RowOperationListener {

        @Nullable
        private final Integer m_progressMessageResId;

        RowOperationListener(@Nullable Integer progressMessageResId) {
            m_progressMessageResId = progressMessageResId;
        }

        @Override
        public void onShowProgress(int action) {
            // Without a message or an attached owner, no progress dialog is shown, and
            // onClearProgress skips the dismiss for the same reasons.
            if (m_progressMessageResId == null || m_owner == null) {
                return;
            }
            m_owner.showDelayedProgress(m_owner.getString(m_progressMessageResId), null);
        }

        @Override
        public void onClearProgress() {
            if (m_progressMessageResId == null || m_owner == null) {
                return;
            }
            m_owner.dismissActiveDialog();
        }

        @Override
        public void onFailure() {
        }

        @Override
        public boolean onInvalidSibling() {
            // Always answers true to an invalid-sibling callback.
            return true;
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onRowNotFound(int rowNumber) {
            if (m_owner == null) {
                // Not attached.
                return;
            }

            // The localized format string receives the missing row number, and refreshViewModel is
            // passed to errorAlert as its callback.
            String message = String.format(m_owner.getString(R.string.error_row_not_found), rowNumber);
            m_owner.errorAlert(message, () -> refreshViewModel());
        }

    }
}
