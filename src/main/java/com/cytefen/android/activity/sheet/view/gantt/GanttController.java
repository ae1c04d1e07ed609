/*
 * Runs the Gantt chart screen. createView builds the layout, wires the Gantt view's row gestures
 * to the shared GridBehavior and GridActionMode, and subscribes to view model update and critical
 * path events. onStart and reloadData push the view model's display state and current data into
 * GanttView. A GanttStateMachine built in the constructor gates edits and refreshes; its action
 * handler calls back into GridBehavior and the view model, and the row operation listeners report
 * outcomes back to it. When the view model is a ReportViewModel, the critical path button is
 * hidden and the paging buttons and page label are driven instead. onCreate and createView must
 * run before the methods that use the owner or the views, and onDestroy detaches the listeners and
 * drops the Gantt view.
 */
package com.cytefen.android.activity.sheet.view.gantt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cytefen.android.R;
import com.cytefen.android.activity.row.RowEditorController;
import com.cytefen.android.activity.sheet.ActionModeProvider;
import com.cytefen.android.activity.sheet.FabReportBehavior;
import com.cytefen.android.activity.sheet.GridActionMode;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.activity.sheet.GridBehavior;
import com.cytefen.android.activity.sheet.GridMessageListener;
import com.cytefen.android.activity.sheet.OnMessageChangeListener;
import com.cytefen.android.activity.sheet.statemachine.GanttStateMachine;
import com.cytefen.android.activity.sheet.statemachine.GanttStateMachineImpl;
import com.cytefen.android.activity.sheet.view.ReportNavigationView;
import com.cytefen.android.activity.sheet.view.grid.GridController;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.ReportViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.framework.activity.CytefenActivityBase;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.legacymvc.ActionBarTitle;
import com.cytefen.android.framework.legacymvc.PersistentViewController;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase;
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras;
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu;
import com.cytefen.android.framework.legacymvc.WithActionBarController;
import com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.util.Assume;
import com.cytefen.android.ux.CytefenFloatingActionButton;
import com.cytefen.android.ux.dialog.FloatingMessage;
import com.cytefen.smsheet.async.Dispatcher;

/**
 * Controller for the Gantt chart
 */
public class GanttController implements ViewController, ViewControllerWithMenu, ViewControllerSwitcherBase.Reloadable,
        PersistentViewController, WithActionBarController, GridActivity.ShowProgressController,
        RowEditorController.RowEditorStateListener, GridActivity.FloatingMessageController, ViewControllerWithExtras,
        ActionBarTitle, GridActivity.GridViewModelController {

    /**
     * Set in onCreate and null before that, which is why several methods check it before showing
     * dialogs or refreshing.
     */
    public CytefenActivityBase m_owner;
    public Toolbar m_toolbar;
    public TextView m_toolbarTitle;
    /**
     * Assigned in createView and cleared in onDestroy; reloadData, onStart and saveScrollState
     * dereference it directly, so they must run between those two calls.
     */
    public GanttView m_ganttView;
    public CytefenFloatingActionButton m_criticalPathButton;
    public FloatingMessage m_floatingMessage;
    public OnMessageChangeListener m_messageListener;
    /**
     * Created in createView; onPrepareOptionsMenu casts it to DefaultGridUpdateStateListener to
     * read the current update state.
     */
    public GridViewModel.GridUpdateStateListener m_gridUpdateStateListener;
    /**
     * Thin refresh indicator, shown and hidden by the refresh callbacks; null-checked because
     * those callbacks may arrive before createView.
     */
    public View m_progressBar;
    public final GridViewModel m_gridViewModel;
    public final GridActionMode m_gridActionMode;
    public final GridBehavior m_gridBehavior;
    public final GanttStateMachine m_ganttStateMachine;
    /**
     * True only when the view model is a ReportViewModel; it chooses between the critical path
     * button and the report paging controls.
     */
    public final boolean m_isReport;
    public ReportNavigationView m_navigationContainer;
    public FabReportBehavior m_fabScrollingBehavior;
    /**
     * View model index of the row to scroll to in onStart, or null to leave the view at its loaded
     * position.
     */
    public final Integer m_startRow;

    /**
     * Callbacks the state machine invokes to carry out row actions and refreshes; registered in
     * the constructor and removed in onDestroy.
     */
    public final GanttStateMachine.GanttActionHandler m_ganttActionHandler = new GanttStateMachine.GanttActionHandler() {
        @Override
        public void promptForDeleteRow(int rowIndex) {
            // GridBehavior prompts first, and the confirmed deletion goes back to the state
            // machine rather than deleting directly, so the state machine stays in charge of when
            // the delete happens.
            m_gridBehavior.onDeleteRow(rowIndex, () -> m_ganttStateMachine.deleteRow(rowIndex));
        }

        @Override
        public void deleteRow(int rowIndex) {
            m_gridBehavior.deleteRow(rowIndex);
        }

        @Override
        public void insertRow(boolean above, int rowIndex) {
            if (above) {
                m_gridBehavior.onInsertRowAbove(rowIndex);
            } else {
                m_gridBehavior.onInsertRowBelow(rowIndex);
            }
        }

        @Override
        public void refresh() {
            // Full grid refresh against the owner activity; the owner must already be set, or
            // Assume.notNull fails. Progress is shown through this controller's bar, and the
            // outcome goes to the state machine, with a missing grid treated the same as any other
            // failure.
            m_gridViewModel.refreshGrid(Assume.notNull(m_owner), null, true, null, new GridViewModel.RefreshGridListener() {
                @Override
                public void onShowProgress() {
                    showLoadProgress();
                }

                @Override
                public void onClearProgress() {
                    clearLoadProgress();
                }

                @Override
                public void onSuccess() {
                    m_ganttStateMachine.handleRefreshResponseOk();
                }

                @Override
                public void onGridNotFound() {
                    m_ganttStateMachine.handleRefreshResponseFailure();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    m_ganttStateMachine.handleRefreshResponseFailure();
                }
            });
        }
    };

    /**
     * Routes taps to GridBehavior, and long presses and selection changes to the action mode.
     */
    public final GanttView.OnRowClickListener m_onRowClickListener =
            new GanttView.OnRowClickListener() {
                @Override
                public void onRowClick(int viewModelRowIndex) {
                    m_gridBehavior.onRowClick(viewModelRowIndex);
                }

                @Override
                public void onRowLongPress(GridRow gridRow) {
                    // A long press is logged as a metric before the action mode opens for the
                    // pressed row.
                    MetricsEvents.makeLongPress().report();
                    m_gridActionMode.showActionModeForGridRow(gridRow, null);
                }

                @Override
                public void onRowSelectionCleared() {
                    m_gridActionMode.dismiss();
                }
            };

    /**
     * Order matters here: the behavior must exist before the state machine is attached to it and
     * before GridActionMode is built from it.
     */
    public GanttController(
            GridViewModel gridViewModel,
            ActionModeProvider actionModeProvider,
            Context context,
            GridRow startRow,
            GridActivity.BehaviorFactory gridBehaviorFactory) {
        // For example, a SheetViewModel gives false and a ReportViewModel gives true.
        m_isReport = (gridViewModel instanceof ReportViewModel);
        // A null start row becomes null, so onStart skips the initial scroll.
        m_startRow = ((startRow != null) ? startRow.getViewModelIndex() : null);
        m_gridBehavior = gridBehaviorFactory.create();
        m_ganttStateMachine = new GanttStateMachineImpl(Dispatcher::main);
        // Sharing the state machine lets grid operations in GridBehavior consult the same edit and
        // refresh state as this controller.
        m_gridBehavior.setCommonViewStateMachine(m_ganttStateMachine);
        m_ganttStateMachine.addActionHandler(m_ganttActionHandler);
        m_gridViewModel = gridViewModel;
        m_gridActionMode = new GridActionMode(context, actionModeProvider, m_gridBehavior);

        // Starting paste mode opens the action mode set up for the list being pasted.
        m_gridBehavior.setPasteDelegate(list -> m_gridActionMode.initActionModeForStartOfPasteMode(list));
        // The scroll hooks do nothing because the Gantt view keeps its own scroll state. Row
        // operations get listeners that report to the state machine, and column operations get no
        // listener.
        m_gridBehavior.setViewDelegate(new GridController.ViewDelegate() {
            @Override
            public void saveGridDisplayStateForRow(int selectedRowIndex) {
                // no-op
            }

            @Override
            public void getScrollOffsetForRow(int position, Point output) {
                // no-op
            }

            @Override
            public SheetViewModel.RowOperationListener createRowOperationListener(Integer progressMessageResId, SheetViewModel.RowOperationListener.Operation operation) {
                return new RowOperationListener(progressMessageResId);
            }

            @Override
            public SheetViewModel.RowOperationListener createMoveRowListener(int pluralProgressMessageId) {
                return new MoveRowOperationListener(pluralProgressMessageId);
            }

            @Override
            public SheetViewModel.ColumnOperationListener createColumnOperationListener(Integer progressMessageResId) {
                return null;
            }
        });
    }

    /**
     * Logs a filter-applied refresh only when filtering is on in the current data; a plain refresh
     * records nothing here.
     */
    private void recordRefreshMetrics() {
        if (m_gridViewModel.getCurrentData().isFilteringEnabled()) {
            MetricsEvents.makeUIAction(Action.REFRESH_FILTER_APPLIED).report();
        }
    }

    /** Whether the state machine currently allows edit operations. */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean canUpdateSheet() {
        return m_ganttStateMachine.getCanPerformEditOperation();
    }

    @Override
    public void showLoadProgress() {
        // The bar is null until createView, so progress requests that come earlier are ignored.
        if (m_progressBar != null) {
            m_progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearLoadProgress() {
        if (m_progressBar != null) {
            m_progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void reloadData() {
        reloadData(null);
    }

    /**
     * Scroll state is saved before load replaces the view's content. Afterwards the paging
     * controls are updated and the state machine is told the load finished.
     */
    public void reloadData(GridEventSheetChanges sheetChanges) {
        saveScrollState();
        // Reload the Gantt view with the current display state and data.
        Assume.notNull(m_ganttView).load(m_gridViewModel.getGanttDisplayState(), m_gridViewModel.getCurrentData());

        updateReportNavigation();
        m_ganttStateMachine.handleLoadComplete();
    }

    // @Override ViewController
    public void onCreate(CytefenActivity owner, ViewControllerHost host) {
        // Asks the host to rebuild the action bar now that this controller is active.
        host.invalidateActionBar();
        // The owner must be a CytefenActivityBase, or this cast throws.
        m_owner = (CytefenActivityBase)owner;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns false and adds no items; the menu's items come from elsewhere, and this
        // controller only enables, disables or handles them.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While the grid is UPDATING or REFRESHING, every listed item is disabled; items absent
        // from the current menu are skipped. Any state change invalidates the menu, so this runs
        // again when the state changes.
        GridViewModel.GridUpdateState currentUpdateState = ((GridViewModel.DefaultGridUpdateStateListener)m_gridUpdateStateListener).getCurrentState();
        boolean isUpdating = currentUpdateState == GridViewModel.GridUpdateState.UPDATING || currentUpdateState == GridViewModel.GridUpdateState.REFRESHING;

        MenuItem item = menu.findItem(R.id.menu_filter);
        if (item != null) {
            item.setEnabled(!isUpdating);
        }
        item = menu.findItem(R.id.menu_search);
        if (item != null) {
            item.setEnabled(!isUpdating);
        }
        item = menu.findItem(R.id.menu_view_mode);
        if (item != null) {
            item.setEnabled(!isUpdating);
        }
        item = menu.findItem(R.id.menu_overflow);
        if (item != null) {
            item.setEnabled(!isUpdating);
        }
        item = menu.findItem(R.id.menu_refresh);
        if (item != null) {
            item.setEnabled(!isUpdating);
        }
        item = menu.findItem(R.id.menu_share);
        if (item != null) {
            item.setEnabled(!isUpdating);
        }
        item = menu.findItem(R.id.menu_conversation);
        if (item != null) {
            item.setEnabled(!isUpdating);
        }

        // Returns false after adjusting the items.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh goes through the state machine, which decides whether it may run and then calls
        // the handler's refresh; the metric is recorded first.
        if (item.getItemId() == R.id.menu_refresh) {
            recordRefreshMetrics();
            m_ganttStateMachine.refresh();
            return true;
        }

        return false;
    }

    @Override
    public View createView(ViewGroup parentView) {
        // Inflated without attaching to the parent; the host adds the returned view.
        View view = Assume.notNull(LayoutInflater.from(parentView.getContext()).inflate(R.layout.gantt_controller_layout, parentView, false));

        m_toolbar = view.findViewById(R.id.toolbar);

        m_ganttView = view.findViewById(R.id.gantt_view);
        m_ganttView.setOnRowClickListener(m_onRowClickListener);

        m_toolbarTitle = Assume.notNull((TextView)view.findViewById(R.id.toolbar_title_text));
        m_criticalPathButton = Assume.notNull((CytefenFloatingActionButton)view.findViewById(R.id.gantt_critical_path_button));

        // Reports never show the critical path button; for sheets it toggles the critical path on
        // the view model, and the result arrives through the Gantt listener set below.
        if (m_isReport) {
            m_criticalPathButton.setVisibility(View.GONE);
        } else {
            m_criticalPathButton.setTooltip(parentView.getContext().getString(R.string.toggle_critical_path));
            m_criticalPathButton.setOnClickListener(v -> {
                MetricsEvents.makeUIAction(Action.TOGGLE_CRITICAL_PATH).report();
                ((SheetViewModel)m_gridViewModel).toggleCriticalPath(Assume.notNull(m_owner));
            });
            // Sets the initial visibility and icon from the current data.
            updateCriticalPathButton();
            final View hitboxView = view.findViewById(R.id.gantt_critical_path_button_hitbox);
            // A separate hitbox view from the layout is handed to the button.
            m_criticalPathButton.setHitBoxView(hitboxView);
        }

        m_floatingMessage = Assume.notNull((FloatingMessage)view.findViewById(R.id.floating_message));

        m_messageListener = new GridMessageListener(m_floatingMessage, false);

        final LinearLayout loadingProgress = (LinearLayout)view.findViewById(R.id.loading_progress);
        // The full loading overlay stays up until the view model first reports UP_TO_DATE.
        loadingProgress.setVisibility(View.VISIBLE);
        loadingProgress.setOnClickListener(null); // Eat clicks on the loading progress overlay.

        // Each state change invalidates the options menu so onPrepareOptionsMenu can re-evaluate
        // the updating state; only UP_TO_DATE hides the loading overlay.
        GridViewModel.DefaultGridUpdateStateListener updateStateListener = new GridViewModel.DefaultGridUpdateStateListener(m_messageListener, new GridViewModel.DefaultGridUpdateStateListener.OnStateChangeListener() {
            @Override
            public void onStateChanged(GridViewModel.GridUpdateState newState) {
                if (newState == GridViewModel.GridUpdateState.UP_TO_DATE) {
                    loadingProgress.setVisibility(View.GONE);
                }

                // Update the options menu state.
                m_owner.invalidateOptionsMenu();
            }
        });
        m_gridUpdateStateListener = updateStateListener;
        m_gridViewModel.addUpdateStateListener(updateStateListener);

        // Runs after the critical path changes: it shows a showing or hiding message, updates the
        // icon, closes any open action mode and redraws the chart.
        m_gridViewModel.setGanttListener(isListCriticalPath -> {
            OnMessageChangeListener.GridMessage message =
                isListCriticalPath ? OnMessageChangeListener.GridMessage.SHOWING_CRITICAL_PATH
                                    : OnMessageChangeListener.GridMessage.HIDING_CRITICAL_PATH;
            Assume.notNull(m_messageListener).showActiveMessageWithTimeout(message);

            updateCriticalButtonImage(isListCriticalPath);

            // Dismiss any action mode.
            m_gridActionMode.dismiss();

            Assume.notNull(m_ganttView).invalidate();
        });

        m_progressBar = view.findViewById(R.id.refreshing_progress_bar);
        // Starts hidden; showLoadProgress reveals it during a refresh.
        m_progressBar.setVisibility(View.GONE);

        m_navigationContainer = Assume.notNull(view.findViewById(R.id.report_navigation_container));
        View floatingMessageContainer = Assume.notNull(view.findViewById(R.id.floating_message_container));
        // The floating message container's position is tied to the report navigation bar and its
        // left button.
        m_fabScrollingBehavior = new FabReportBehavior(m_navigationContainer, m_navigationContainer.getLeftNavigationButton());
        m_fabScrollingBehavior.attachBehaviorTo(floatingMessageContainer);

        // add listener to left navigation button
        m_navigationContainer.getLeftNavigationButton().setOnClickListener(v -> {
            ReportViewModel reportViewModel = (ReportViewModel)m_gridViewModel;
            if (reportViewModel.goToPrevious()) {
                refreshViewModel();
            }
        });

        // add listener to right navigation button
        m_navigationContainer.getRightNavigationButton().setOnClickListener(v -> {
            ReportViewModel reportViewModel = (ReportViewModel)m_gridViewModel;
            if (reportViewModel.goToNext()) {
                refreshViewModel();
            }
        });

        return view;
    }

    // @Override ViewController
    public boolean onBackPressed() {
        // Returns false, so back presses are not consumed here.
        return false;
    }

    // @Override ViewController
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Here the state machine is told the load finished before the view loads, the reverse of
     * reloadData. The start row scroll, truncation notice and paging update all need the view and
     * data loaded first.
     */
    public void onStart() {
        // Load the gantt view.
        m_ganttStateMachine.handleLoadComplete();
        m_ganttView.load(m_gridViewModel.getGanttDisplayState(), m_gridViewModel.getCurrentData());
        if (m_startRow != null) {
            scrollToTask(m_startRow);
        }

        displayTruncatedDataMessage();
        updateReportNavigation();
    }

    /**
     * The button appears only when the critical path flag is non-null and dependencies are on; for
     * example, a null flag hides it even when dependencies are enabled.
     */
    public final void updateCriticalPathButton() {
        final SheetViewModel.SheetData currentData = (SheetViewModel.SheetData)m_gridViewModel.getCurrentData();
        // we should only show the critical path button if both critical path AND dependencies are enabled
        final Boolean criticalPathEnabled = currentData.isCriticalPathEnabled();
        if (criticalPathEnabled != null && currentData.areDependenciesEnabled()) {
            m_criticalPathButton.setVisibility(View.VISIBLE);
            updateCriticalButtonImage(criticalPathEnabled);
        } else {
            m_criticalPathButton.setVisibility(View.GONE);
        }
    }

    /**
     * The argument is unboxed, so callers must pass a non-null value; updateCriticalPathButton
     * checks this before calling.
     */
    public final void updateCriticalButtonImage(Boolean isCriticalPathEnabled) {
        if (isCriticalPathEnabled) {
            m_criticalPathButton.setImageResource(R.drawable.ic_fab_critical_path_on);
        } else {
            m_criticalPathButton.setImageResource(R.drawable.ic_fab_critical_path_off);
        }
    }

    // @Override ViewController
    public void onDestroy(boolean isFinishing) {
        // The top row is saved before m_ganttView is cleared, because saveTopRowInfo reads the
        // view's top task index.
        m_gridBehavior.destroy();
        m_ganttStateMachine.removeActionHandler(m_ganttActionHandler);
        saveTopRowInfo();

        m_gridViewModel.setGanttListener(null);

        if (m_gridUpdateStateListener != null) {
            m_gridViewModel.removeUpdateStateListener(m_gridUpdateStateListener);
        }
        m_gridUpdateStateListener = null;

        m_ganttView = null;
    }

    private void saveTopRowInfo() {
        final GridViewModelData currentData = m_gridViewModel.getCurrentData();
        if (currentData == null) {
            return;
        }

        // Stores the view's top task index plus one; for example, a top visible task index of 0 is
        // saved as 1.
        m_gridViewModel.getGridDisplayState().saveTopRow(currentData, Assume.notNull(m_ganttView).getTopTaskIndex() + 1);
    }

    @Override
    public Toolbar getToolbar() {
        return Assume.notNull(m_toolbar);
    }

    @Override
    public TextView getToolbarTitle() {
        return Assume.notNull(m_toolbarTitle);
    }

    @Override
    public ActionBarState onActionBarUpdate() {
        // Returns null, so no custom action bar state is supplied.
        return null;
    }

    // Refreshes or reloads the view model depending on the status reported by the row editor.
    @Override
    public void closedWithStatus(RowEditorController.GridStatus.Value value, Long rowId) {
        // RefreshNeeded refreshes and ReloadNeeded fully reloads; any other status leaves the data
        // as is.
        if (value == RowEditorController.GridStatus.Value.RefreshNeeded) {
            refreshViewModel();
        } else if (value == RowEditorController.GridStatus.Value.ReloadNeeded) {
            reloadViewModel();
        }
    }

    /**
     * Does nothing before onCreate has set the owner; the same holds for reloadViewModel.
     */
    private void refreshViewModel() {
        if (m_owner != null) {
            m_gridViewModel.refreshGrid(m_owner);
        }
    }

    private void reloadViewModel() {
        if (m_owner != null) {
            m_gridViewModel.reloadData(m_owner);
        }
    }

    @Override
    public String getPersistenceId() {
        // Fixed key under which this controller's persisted state is stored.
        return "gantt_controller";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Scroll and display state are written first, then the state machine's own state, into the
        // same bundle.
        saveGanttScrollState(outState);
        m_ganttStateMachine.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the Gantt display state and the state machine from the bundle written by
        // onSaveInstanceState.
        m_gridViewModel.getGanttDisplayState().restore(savedInstanceState);
        m_ganttStateMachine.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Save the user interface scroll state.  This method assumes the activity and layout are
     * ready to save their instance state.
     *
     * @param outState The object to save the state into.
     */
    public final void saveGanttScrollState(Bundle outState) {
        saveScrollState();
        m_gridViewModel.getGanttDisplayState().save(outState);
    }

    /**
     * Save the user interface scroll state.
     */
    private void saveScrollState() {
        // Not null-checked; callers must run between createView and onDestroy.
        m_ganttView.saveScrollState();
    }

    @Override
    public void showActiveMessageWithTimeout(int confirmationString, int confirmationIcon) {
        // Messages requested before createView are dropped.
        if (m_floatingMessage != null) {
            m_floatingMessage.showActiveMessageWithTimeout(confirmationString, confirmationIcon);
        }
    }

    /**
     * Passes a null message id to the base class and replaces its progress methods, so the
     * progress text is a plural chosen by row count; for example, numRows 3 picks the plural form
     * for three.
     */
    public class MoveRowOperationListener extends RowOperationListener {
        public final int m_pluralProgressMessageResId;

        public MoveRowOperationListener(final int pluralProgressMessageId) {
            super(null);
            m_pluralProgressMessageResId = pluralProgressMessageId;
        }

        @Override
        public boolean onInvalidSibling() {
            // Without an owner it returns false. Otherwise it shows an error whose dismissal
            // refreshes the grid, and returns true.
            if (m_owner == null) {
                return false;
            }
            String message = m_owner.getString(R.string.error_move_row_invalid_sibling);
            m_owner.errorAlert(message, GanttController.this::refreshViewModel);
            return true;
        }

        @Override
        public void onShowProgress(int numRows) {
            if (m_owner != null) {
                m_owner.showDelayedProgress(m_owner.getResources().getQuantityString(m_pluralProgressMessageResId, numRows), null);
            }
        }

        @Override
        public void onClearProgress() {
            if (m_owner != null) {
                m_owner.dismissActiveDialog();
            }
        }
    }

    /**
     * Relays row operation outcomes to the state machine and shows a single progress string when a
     * message id was given.
     */
    public class RowOperationListener implements SheetViewModel.RowOperationListener {
        public final Integer m_progressMessageResId;

        public RowOperationListener(final Integer progressMessageResId) {
            m_progressMessageResId = progressMessageResId;
        }

        @Override
        public void onSuccess() {
            m_ganttStateMachine.handleRowOperationResponseOk();
        }

        @Override
        public void onFailure() {
            m_ganttStateMachine.handleRowOperationResponseFailure();
        }

        @Override
        public void onRowNotFound(final int rowIndex) {
            // With no owner it returns without an alert and without telling the state machine.
            if (m_owner == null) {
                return;
            }
            String template = m_owner.getString(R.string.error_row_not_found);
            // The row index fills the template's placeholder, and dismissing the alert refreshes
            // the grid before the state machine records the failure.
            String message = String.format(template, rowIndex);
            m_owner.errorAlert(message, GanttController.this::refreshViewModel);

            m_ganttStateMachine.handleRowOperationResponseFailure();
        }

        @Override
        public boolean onInvalidSibling() {
            // Returns true without showing anything.
            return true;
        }

        @Override
        public void onShowProgress(int numRows) {
            // Progress appears only when a message id was supplied and the owner is set;
            // onClearProgress checks the same pair, so it dismisses only dialogs this listener
            // could have shown.
            if (m_progressMessageResId != null && m_owner != null) {
                m_owner.showDelayedProgress(m_owner.getString(m_progressMessageResId), null);
            }
        }

        @Override
        public void onClearProgress() {
            if (m_progressMessageResId != null && m_owner != null) {
                m_owner.dismissActiveDialog();
            }
        }
    }

    private void scrollToTask(int rowIndex) {
        // Converts the view model row index to the Gantt task index before scrolling.
        m_ganttView.scrollToTask(GridViewModelData.getTaskIndexFromViewModelRowIndex(rowIndex));
    }

    private void updateReportNavigation() {
        if (!m_isReport) {
            return;
        }
        // The bar is shown only when there is more than one page; for example, a single-page
        // report hides it.
        if (((ReportViewModel)m_gridViewModel).getCurrentData().getLastPage() > 1) {
            m_navigationContainer.setVisibility(View.VISIBLE);
        } else {
            m_navigationContainer.setVisibility(View.GONE);
        }

        updatePageNumber();
    }

    /**
     * Displays the truncation message if necessary.
     */
    public final void displayTruncatedDataMessage() {
        // Only reports whose current data is truncated show the notice, with the extended timeout.
        if (m_isReport && ((ReportViewModel)m_gridViewModel).getCurrentData().isTruncatedData()) {
            m_floatingMessage.showActiveMessageWithTimeout(m_owner.getString(R.string.report_truncated_message),
                0, FloatingMessage.TimeOut.EXTENDED_TIMEOUT);
        }
    }

    /**
     * Updates the page text.
     */
    private void updatePageNumber() {
        if (!m_isReport) {
            return;
        }

        ReportViewModel reportViewModel = (ReportViewModel)m_gridViewModel;
        updatePage(reportViewModel.getCurrentPage(), reportViewModel.getCurrentData().getLastPage());
    }

    /**
     * Updates pages and enables/disables navigation buttons
     */
    private void updatePage(int pageNumber, int lastPage) {
        // The page label is shown only when lastPage is positive.
        if (lastPage > 0) {
            m_floatingMessage.showActiveMessageWithTimeout(m_owner.getString(R.string.report_navigation_page_number, pageNumber, lastPage), 0);
        }

        boolean isPreviousEnabled = pageNumber > 1;
        // For example, page 1 of 3 enables only next, page 3 of 3 enables only previous, and page
        // 1 of 1 enables neither.
        boolean isNextEnabled = pageNumber != lastPage && lastPage > 1;

        m_navigationContainer.setNextEnabled(isNextEnabled);
        m_navigationContainer.setPreviousEnabled(isPreviousEnabled);
    }
}
