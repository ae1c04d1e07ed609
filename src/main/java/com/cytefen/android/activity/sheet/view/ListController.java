/*
 * Drives a list-style view of a sheet or report. createView inflates the layout and wires the list
 * view, filter bar, app bar, floating message and report page buttons, and row gestures then go to
 * a GridBehavior and a ListStateMachine. The state machine calls back into m_listActionHandler,
 * which turns edit actions into GridBehavior calls and runs grid refreshes whose outcomes go back
 * to the state machine. View fields are null until createView runs and m_owner is null until
 * onCreate, so several paths guard or assert them. A scroll position saved in a Bundle, or a
 * starting row, is applied after the list's first layout in onStart. m_isReport switches between
 * sheet-only UI (filter bar) and report-only UI (page navigation).
 */
package com.cytefen.android.activity.sheet.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.cytefen.android.R;
import com.cytefen.android.activity.row.RowEditorController;
import com.cytefen.android.activity.sheet.ActionModeProvider;
import com.cytefen.android.activity.sheet.CommonUiController;
import com.cytefen.android.activity.sheet.FabReportBehavior;
import com.cytefen.android.activity.sheet.GridActionMode;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.activity.sheet.GridBehavior;
import com.cytefen.android.activity.sheet.GridMessageListener;
import com.cytefen.android.activity.sheet.statemachine.ListStateMachine;
import com.cytefen.android.activity.sheet.statemachine.ListStateMachineImpl;
import com.cytefen.android.activity.sheet.view.grid.FilterBarView;
import com.cytefen.android.activity.sheet.view.grid.GridController;
import com.cytefen.android.activity.sheet.viewmodel.ActionRow;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.HeaderRow;
import com.cytefen.android.activity.sheet.viewmodel.ReportViewModel;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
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
import com.cytefen.android.util.ScreenUtil;
import com.cytefen.android.ux.dialog.FloatingMessage;
import com.cytefen.android.widgets.AppBarScrollBehavior;
import com.cytefen.smsheet.async.Dispatcher;

/**
 * Shows a scrollable list of {@link com.cytefen.android.activity.sheet.viewmodel.GridViewModel}
 */
public class ListController implements ViewController, ViewControllerWithMenu,
        ViewControllerWithExtras, ViewControllerSwitcherBase.Reloadable, PersistentViewController,
        WithActionBarController, GridActivity.FloatingMessageController,
        GridActivity.GridViewModelController, GridActivity.ShowProgressController,
        RowEditorController.RowEditorStateListener, ActionBarTitle {

    /**
     * Holds a restored first-visible list position. onRestoreInstanceState creates it only for a
     * saved value other than -1, so a non-null instance always carries a real position.
     */
    public static class SavedState {
        public int scrollPosition = -1;
    }

    // info that is saved/loaded between sessions
    public SavedState m_savedState;

    public Toolbar m_toolbar;
    public TextView m_toolbarTitle;
    public View m_progressBar;
    public PrimaryColumnListView m_primaryColumnListView;
    public CytefenActivityBase m_owner;
    /**
     * Updated on every onScroll callback. It stays -1 until the first callback, and that -1 is
     * what onSaveInstanceState writes and what restore later ignores.
     */
    public int m_firstVisibleItem = -1;
    public FloatingMessage m_floatingMessage;
    /**
     * Created in createView. onPrepareOptionsMenu casts it to DefaultGridUpdateStateListener, so
     * it must be that type and must be set before the menu is prepared. onDestroy unregisters it
     * and clears it.
     */
    public GridViewModel.GridUpdateStateListener m_gridUpdateStateListener;

    /**
     * True when the view model is a ReportViewModel. The filter-bar helpers return early when it
     * is true, so their SheetData casts run only for sheets. Page navigation updates run only when
     * it is true.
     */
    public final boolean m_isReport;

    public ReportNavigationView m_navigationContainer;
    public FabReportBehavior m_fabScrollingBehavior;
    public View m_floatingUiContainer;

    public FilterBarView m_filterbar;
    public AppBarLayout m_appBar;
    /**
     * Height in pixels of the theme's actionBarSize, set by computeAppBarHeight in onStart and on
     * configuration change. It is 0 before then, or if the attribute never resolves.
     */
    public int m_appbarHeight;

    /**
     * Kept so refreshFilterBar can reapply the disabled look after it re-shows the bar. The bar's
     * click handler also ignores taps while this is true.
     */
    public boolean m_disableFilterbar;

    /**
     * View-model index of a row to jump to after the first layout, or null. onStart gives it
     * precedence over a restored scroll position.
     */
    public final Integer m_startWithRow;

    @NonNull public final GridViewModel m_gridViewModel;
    @NonNull public final GridBehavior m_behavior;
    @NonNull public final ActionModeProvider m_actionModeProvider;
    @NonNull public final CommonUiController m_commonUiController;
    @NonNull public final GridActionMode m_gridActionMode;
    @NonNull public final ListStateMachine m_listStateMachine;

    /**
     * Order matters here. m_behavior must exist before GridActionMode, which takes it. The state
     * machine is built next, handed to the behavior and given the action handler. The paste and
     * view delegates are installed last, so the behavior can reach both the action mode and the
     * list-specific row listeners.
     */
    public ListController(@NonNull GridViewModel gridViewModel, ActionModeProvider actionModeProvider, Context context,
                          @Nullable GridRow startWithRow, @NonNull CommonUiController commonUiController,
                          @NonNull GridActivity.BehaviorFactory behaviorFactory) {
        // Only the row's view-model index is kept, because onStart needs just the index to scroll.
        m_startWithRow = startWithRow != null ? startWithRow.getViewModelIndex() : null;
        m_behavior = behaviorFactory.create();
        m_actionModeProvider = actionModeProvider;
        m_gridActionMode = new GridActionMode(context, actionModeProvider, m_behavior);
        // The state machine receives Dispatcher::main as its dispatcher source.
        m_listStateMachine = new ListStateMachineImpl(Dispatcher::main);
        m_behavior.setCommonViewStateMachine(m_listStateMachine);
        // m_listActionHandler is a field initializer, which Java runs before this constructor
        // body, so it is already non-null here.
        m_listStateMachine.addActionHandler(m_listActionHandler);
        m_gridViewModel = gridViewModel;
        m_commonUiController = commonUiController;

        // When the behavior enters paste mode for a row, the action mode is reopened in its paste
        // form for that row index.
        m_behavior.setPasteDelegate(rowIndex -> {
            m_gridActionMode.initActionModeForStartOfPasteMode(rowIndex);
        });
        // The list has no per-row display state or scroll offsets, so the first two callbacks do
        // nothing. Row and move operations get the inner listener classes below, and column
        // operations get a null listener.
        m_behavior.setViewDelegate(new GridController.ViewDelegate() {
            @Override
            public void saveGridDisplayStateForRow(int rowIndex) {
            }

            @Override
            public void getScrollOffsetForRow(int rowIndex, Point point) {
            }

            @Override
            public SheetViewModel.RowOperationListener createRowOperationListener(final Integer progressMessageResId,
                                                                                  SheetViewModel.RowOperationListener.Operation operation) {
                return new RowOperationListener(progressMessageResId, operation);
            }

            @Override
            public SheetViewModel.RowOperationListener createMoveRowListener(final int pluralProgressMessageResId) {
                return new MoveRowOperationListener(pluralProgressMessageResId);
            }

            @Override
            public SheetViewModel.ColumnOperationListener createColumnOperationListener(
                @Nullable final Integer progressMessageResId) {
                return null;
            }
        });
        // Decided once from the concrete view-model type. The buttons and helpers below cast
        // m_gridViewModel on the basis of this flag.
        m_isReport = gridViewModel instanceof ReportViewModel;
    }


    /**
     * Re-enables the filter bar that onCutRowIndexChanged disabled.
     */
    @Override
    public void onDropRowIndexChanged(int oldDropRowIndex, int dropRowIndex) {
        setFilterbarDisabled(false);
    }

    @Override
    public void onCutRowIndexChanged() {
        if (!m_behavior.isInPasteMode()) {
            // The action mode is kept open while in paste mode.
            m_actionModeProvider.dismissActionMode();
        }

        // The list redraws its cut-row marking. The filter bar is then disabled, so its click
        // handler will not open the filter dialog while a row is cut.
        Assume.notNull(m_primaryColumnListView).onCutRowIndexChanged();
        setFilterbarDisabled(true);
    }

    /**
     * Tells the sheet data that expansion changed before reloading, so the reload sees the new
     * visible rows. The cast assumes sheet data, not report data.
     */
    @Override
    public void onRowVisibilityChanged() {
        ((SheetViewModel.SheetData) m_gridViewModel.getCurrentData()).rowExpansionStateChanged();
        reloadData();
    }

    @Override
    public boolean canUpdateSheet() {
        // Whether edits are allowed is decided entirely by the state machine's current state.
        return m_listStateMachine.getCanPerformEditOperation();
    }

    @Override
    public void dismissSort() {
        scrollToTop();
    }

    @Override
    public void onClearSortProgress() {
        scrollToTop();
    }

    /**
     * The list view is null before createView and after onDestroy, so sort callbacks in those
     * windows do nothing.
     */
    private void scrollToTop() {
        if (m_primaryColumnListView != null) {
            m_primaryColumnListView.scrollToTop();
        }
    }

    /**
     * Only refreshes made while a filter is enabled are counted.
     */
    private void recordRefreshMetrics() {
        if (m_gridViewModel.getCurrentData().isFilteringEnabled()) {
            MetricsEvents.makeUIAction(Action.REFRESH_FILTER_APPLIED).report();
        }
    }

    /**
     * The progress bar is null before createView, so a call before then does nothing.
     */
    @Override
    public void showLoadProgress() {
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

    /**
     * Disables the filter, search, view mode, overflow, refresh, share and conversation items
     * while the grid is UPDATING or REFRESHING, and enables them in any other state. For example,
     * REFRESHING disables every item found and UP_TO_DATE enables them. Items missing from the
     * menu are skipped. The state listener in createView invalidates the menu on each state
     * change, so this runs again after every transition.
     */
    @Override
    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
        final GridViewModel.GridUpdateState State =
                ((GridViewModel.DefaultGridUpdateStateListener) m_gridUpdateStateListener).getCurrentState();
        final boolean disableMenuItems = (State == GridViewModel.GridUpdateState.UPDATING
                || State == GridViewModel.GridUpdateState.REFRESHING);

        MenuItem menuItem = menu.findItem(R.id.menu_filter);
        if (menuItem != null) {
            menuItem.setEnabled(!disableMenuItems);
        }
        menuItem = menu.findItem(R.id.menu_search);
        if (menuItem != null) {
            menuItem.setEnabled(!disableMenuItems);
        }
        menuItem = menu.findItem(R.id.menu_view_mode);
        if (menuItem != null) {
            menuItem.setEnabled(!disableMenuItems);
        }
        menuItem = menu.findItem(R.id.menu_overflow);
        if (menuItem != null) {
            menuItem.setEnabled(!disableMenuItems);
        }
        menuItem = menu.findItem(R.id.menu_refresh);
        if (menuItem != null) {
            menuItem.setEnabled(!disableMenuItems);
        }
        menuItem = menu.findItem(R.id.menu_share);
        if (menuItem != null) {
            menuItem.setEnabled(!disableMenuItems);
        }
        menuItem = menu.findItem(R.id.menu_conversation);
        if (menuItem != null) {
            menuItem.setEnabled(!disableMenuItems);
        }

        return false;
    }

    /**
     * The state machine calls these once it accepts an action. Each edit forwards to m_behavior
     * with the same grid row index. refresh is the only one that talks to the view model directly.
     */
    public final ListStateMachine.ListActionHandler m_listActionHandler =
            new ListStateMachine.ListActionHandler() {
                @Override
                public void appendNewRow() {
                    m_behavior.onRowAdd();
                }

                @Override
                public void cutRow(int gridRowIdx) {
                    m_behavior.onCutRow(gridRowIdx);
                }

                @Override
                public void cancelCutRow() {
                    m_behavior.cancelCutRow(MetricsEvents.ActionSource.MENU);
                }

                @Override
                public void indentRow(int gridRowIdx, boolean shouldIndent) {
                    m_behavior.onIndentRow(gridRowIdx, shouldIndent);
                }

                @Override
                public void pasteBeforeRow(int aboveGridRowIdx) {
                    m_behavior.onPasteBeforeRow(aboveGridRowIdx);
                }

                // aboveSelection chooses between insert-above and insert-below at the same
                // gridRowIdx.
                @Override
                public void insertRow(boolean aboveSelection, int gridRowIdx) {
                    if (aboveSelection) {
                        m_behavior.onInsertRowAbove(gridRowIdx);
                    } else {
                        m_behavior.onInsertRowBelow(gridRowIdx);
                    }
                }

                // The behavior shows the prompt. On confirmation it routes back through
                // m_listStateMachine.deleteRow instead of calling m_behavior.deleteRow directly.
                @Override
                public void promptForDeleteRow(int gridRowIdx) {
                    m_behavior.onDeleteRow(gridRowIdx, () -> {
                        m_listStateMachine.deleteRow(gridRowIdx);
                    });
                }

                @Override
                public void deleteRow(int gridRowIdx) {
                    m_behavior.deleteRow(gridRowIdx);
                }

                // Progress callbacks toggle the refresh progress bar. A successful refresh tells
                // the common UI first and then the state machine. A grid-not-found result and any
                // failure both end in handleRefreshResponseFailure, so the state machine always
                // gets an outcome.
                @Override
                public void refresh() {
                    m_gridViewModel.refreshGrid(Assume.notNull(m_owner), null, true,
                            null, new GridViewModel.RefreshGridListener() {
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
                                    m_commonUiController.onGridRefreshComplete();
                                    m_listStateMachine.handleRefreshResponseOk();
                                }

                                @Override
                                public void onGridNotFound() {
                                    m_listStateMachine.handleRefreshResponseFailure();
                                }

                                @Override
                                public void onFailure(Throwable throwable) {
                                    m_listStateMachine.handleRefreshResponseFailure();
                                }
                            }
                    );
                }
            };

    /**
     * Refresh records its metric and then asks the state machine rather than refreshing directly.
     * Any other item is left unhandled (false).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_filter) {
            showFilterDialog();
            return true;
        }
        if (item.getItemId() == R.id.menu_refresh) {
            recordRefreshMetrics();
            m_listStateMachine.refresh();
            return true;
        }
        return false;
    }


    /**
     * Updates the bar's visibility and name first, then its row counts, because both read the
     * current sheet data.
     */
    @Override
    public void onFilteringChanged() {
        refreshFilterBar();
        updateFilterBarCount();
    }

    /**
     * Does nothing for reports. For sheets it needs m_filterbar, so it must not run before
     * createView.
     */
    public final void setFilterbarDisabled(boolean disable) {
        if (m_isReport) {
            return;
        }
        m_disableFilterbar = disable;
        m_filterbar.setDisabled(disable);
    }

    /**
     * Shows filtered against total grid rows. For example, a filter matching 12 of 40 rows sets
     * visible 12 and total 40.
     */
    private void updateFilterBarCount() {
        if (m_isReport) {
            return;
        }
        final SheetViewModel.SheetData sheetData = (SheetViewModel.SheetData) m_gridViewModel.getCurrentData();
        m_filterbar.setVisibleRows(sheetData.getFilteredGridRowCount());
        m_filterbar.setTotalRows(sheetData.getGridRowCount());
    }

    /**
     * The bar is shown only while filtering is enabled. Its name is looked up by the active filter
     * id among the available filters. It is collapsed whenever the screen is not portrait, and the
     * remembered disabled flag is applied again.
     */
    private void refreshFilterBar() {
        if (m_isReport) {
            return;
        }
        final SheetViewModel.SheetData sheetData = (SheetViewModel.SheetData) m_gridViewModel.getCurrentData();
        if (sheetData.isFilteringEnabled()) {
            m_filterbar.setVisibility(View.VISIBLE);
            m_filterbar.setFilterName(sheetData.getAvailableFilters().get(
                    sheetData.getActiveFilterId()).getName());
            m_filterbar.setCollapsed(!ScreenUtil.isPortrait(m_filterbar.getContext()));
            m_filterbar.setDisabled(m_disableFilterbar);
            m_filterbar.setExpandedRowStringPlurals(R.plurals.filterbar_rowcount_expanded_rows);
        } else {
            m_filterbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void reloadData() {
        reloadData(null);
    }

    /**
     * Loads the current data into the list, then updates the filter counts and report navigation,
     * and only then tells the state machine the load is complete.
     */
    public void reloadData(GridEventSheetChanges changes) {
        Assume.notNull(m_primaryColumnListView).load(m_gridViewModel.getCurrentData());
        updateFilterBarCount();
        updateReportNavigation();
        m_listStateMachine.handleLoadComplete();
    }

    /**
     * m_owner is set here, and the cast requires a CytefenActivityBase. The refresh, alert and
     * progress paths check it for null.
     */
    @Override
    public void onCreate(CytefenActivity activity, ViewControllerHost controllerHost) {
        controllerHost.invalidateActionBar();
        m_owner = (CytefenActivityBase) activity;
    }

    /**
     * The state machine is told the load is complete, and the app bar height is measured before
     * the filter bar is refreshed, so offset scaling has a height to use.
     */
    @Override
    public void onStart() {
        m_listStateMachine.handleLoadComplete();
        computeAppBarHeight();

        if (!m_isReport) {
            refreshFilterBar();
            updateFilterBarCount();
        }

        if (m_primaryColumnListView != null) {
            if (m_startWithRow != null || m_savedState != null) {
                // Scrolling needs a laid-out list, so this one-shot listener waits for the first
                // layout and then removes itself so later layouts do not jump back. For example,
                // with m_startWithRow 5 and a saved position of 20, the list jumps to 5.
                final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                               int oldTop, int oldRight, int oldBottom) {
                        if (m_startWithRow != null) {
                            scrollToListRowWithoutAnimation(m_startWithRow);
                        } else if (m_savedState != null) {
                            scrollToListRowWithoutAnimation(m_savedState.scrollPosition);
                        }

                        m_primaryColumnListView.removeOnLayoutChangeListener(this);
                    }
                };

                m_primaryColumnListView.addOnLayoutChangeListener(layoutListener);
            }
        }
        updateReportNavigation();
    }


    /**
     * actionBarSize can differ after a configuration change such as rotation, so the height is
     * measured again. The filter bar is refreshed to update its collapsed state for the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        computeAppBarHeight();
        refreshFilterBar();
    }

    /**
     * Inflates without attaching to root, finds every view and loads the current data right away.
     * It registers the update-state listener and wires the filter bar, app bar, report buttons and
     * list listeners, then returns the root view.
     */
    @Override
    public View createView(ViewGroup root) {
        ViewGroup result = (ViewGroup) LayoutInflater.from(root.getContext())
                .inflate(R.layout.list_controller_layout, root, false);
        m_toolbar = result.findViewById(R.id.toolbar);
        m_toolbarTitle = Assume.notNull(result.findViewById(R.id.toolbar_title_text));
        m_primaryColumnListView = Assume.notNull(result.findViewById(R.id.primary_column_list_view));
        m_primaryColumnListView.load(m_gridViewModel.getCurrentData());

        // The loading overlay starts visible, and the state listener below hides it once the grid
        // reaches UP_TO_DATE.
        final LinearLayout loadingContainer = result.findViewById(R.id.loading_progress);
        loadingContainer.setVisibility(View.VISIBLE);
        loadingContainer.setOnClickListener(null);

        m_floatingMessage = Assume.notNull(result.findViewById(R.id.floating_message));

        GridMessageListener messageListener = new GridMessageListener(m_floatingMessage, m_isReport);
        // Hides the overlay only on UP_TO_DATE, so it stays visible through UPDATING or
        // REFRESHING. The menu is invalidated on every change so onPrepareOptionsMenu can enable
        // or disable items.
        GridViewModel.DefaultGridUpdateStateListener.OnStateChangeListener changeListener = new GridViewModel.DefaultGridUpdateStateListener.OnStateChangeListener() {
            @Override
            public void onStateChanged(GridViewModel.GridUpdateState newState) {
                if (newState == GridViewModel.GridUpdateState.UP_TO_DATE) {
                    loadingContainer.setVisibility(View.GONE);
                }
                m_owner.invalidateOptionsMenu();
            }
        };

        m_gridUpdateStateListener = new GridViewModel.DefaultGridUpdateStateListener(messageListener, changeListener);
        m_gridViewModel.addUpdateStateListener(m_gridUpdateStateListener);

        // Taps are ignored while m_disableFilterbar is set. Otherwise each tap is counted and
        // opens the filter dialog.
        m_filterbar = Assume.notNull(result.findViewById(R.id.filterbar));
        m_filterbar.setOnClickListener(v -> {
            if (!m_disableFilterbar) {
                MetricsEvents.makeUIAction(Action.SHEET_FILTER_BAR_TAPPED).report();
                showFilterDialog();
            }
        });

        m_appBar = result.findViewById(R.id.app_bar);
        // Each app bar offset change scales the filter bar's expansion through
        // m_onOffsetChangedListener.
        m_appBar.addOnOffsetChangedListener(m_onOffsetChangedListener);

        m_progressBar = result.findViewById(R.id.refreshing_progress_bar);
        m_progressBar.setVisibility(View.GONE);

        m_navigationContainer = Assume.notNull(result.findViewById(R.id.report_navigation_container));
        m_floatingUiContainer = Assume.notNull(result.findViewById(R.id.floating_message_container));

        // The floating UI starts with the scroll behavior attached. The scroll listener detaches
        // it at the bottom of the list and reattaches it above.
        m_fabScrollingBehavior = new FabReportBehavior(m_navigationContainer, m_navigationContainer.getLeftNavigationButton());
        m_fabScrollingBehavior.attachBehaviorTo(m_floatingUiContainer);

        // Both buttons cast to ReportViewModel. The app bar expands and the grid refreshes only
        // when the model reports that the page actually changed.
        m_navigationContainer.getLeftNavigationButton().setOnClickListener(v -> {
            ReportViewModel reportViewModel = (ReportViewModel) m_gridViewModel;
            if (reportViewModel.goToPrevious()) {
                expandAppbar();
                refreshViewModel();
            }
        });
        m_navigationContainer.getRightNavigationButton().setOnClickListener(v -> {
            ReportViewModel reportViewModel = (ReportViewModel) m_gridViewModel;
            if (reportViewModel.goToNext()) {
                expandAppbar();
                refreshViewModel();
            }
        });

        initListView();

        return result;
    }

    /**
     * Expands, with animation, only when the app bar's AppBarScrollBehavior allows scrolling. The
     * cast requires that behavior to be set on the app bar's layout params.
     */
    public final void expandAppbar() {
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) Assume.notNull(m_appBar).getLayoutParams();
        AppBarScrollBehavior scrollBehavior = (AppBarScrollBehavior) Assume.notNull(params.getBehavior());
        if (scrollBehavior.getShouldScroll()) {
            m_appBar.setExpanded(true, true);
        }
    }

    /**
     * Resets the behavior before detaching it. The null check covers calls made before createView.
     */
    public final void onScrolledToBottom() {
        if (m_fabScrollingBehavior == null) {
            return;
        }
        m_fabScrollingBehavior.reset();
        m_fabScrollingBehavior.detachBehavior();
    }

    /**
     * Attaches the behavior to the floating UI container again once the list leaves the bottom.
     */
    public final void onScrolledAboveBottom() {
        if (m_fabScrollingBehavior == null) {
            return;
        }
        m_fabScrollingBehavior.attachBehaviorTo(m_floatingUiContainer);
    }

    /**
     * Casts to SheetViewModel, so it applies to sheets. The chosen filter id is set as active on
     * the sheet model and recorded as a metric.
     */
    private void showFilterDialog() {
        final SheetViewModel sheetViewModel = (SheetViewModel) m_gridViewModel;
        m_commonUiController.showFilterDialog(sheetViewModel, filterId -> {
            sheetViewModel.setActiveFilter(m_owner, filterId);
            MetricsEvents.makeUIAction(Action.SHEET_FILTER_CHANGED).report();
        });
    }

    /**
     * Needs m_primaryColumnListView, so it is called at the end of createView. Pull-to-refresh
     * goes to the behavior, and row taps and long presses are routed by paste mode.
     */
    public final void initListView() {
        m_primaryColumnListView.setOnRefreshListener(() -> m_behavior.onRefresh());
        m_primaryColumnListView.setRowActionListener(new PrimaryColumnListView.RowActionListener() {

            @Override
            public void onRowExpanded(final GridRow row) {
                m_behavior.onRowExpand(row, false);
            }

            @Override
            public void onRowSelected(final RowViewModel row) {
                if (m_behavior.isInPasteMode()) {
                    // In paste mode a tap reuses the long press logic before passing the tap to the state machine
                    onRowDetailRequested(row);
                    m_listStateMachine.tapRow();
                } else {
                    m_behavior.onRowClick(row);
                }
            }

            // When the row gets no action mode (an action row), any action mode already open is
            // dismissed.
            @Override
            public void onRowLongPress(final RowViewModel row) {
                MetricsEvents.makeLongPress().report();

                if (!onRowDetailRequested(row)) {
                    m_commonUiController.dismissActionMode();
                }
            }

            // The listener clears the list's selection highlight for the row index it receives. It
            // is null-guarded because the list view may be gone by then.
            private boolean onRowDetailRequested(final RowViewModel row) {
                return showActionModeForRow(row, rowIdx -> {
                    if (m_primaryColumnListView != null) {
                        m_primaryColumnListView.clearSelectionForRow(rowIdx);
                    }
                });
            }

        });

        m_primaryColumnListView.setScrollListener(m_primaryColumnScrollListener);
    }

    /**
     * A visitor picks by row kind. The one-element array lets the anonymous visitor record the
     * index. A grid row stores its index and opens the action mode, a header row throws, and an
     * action row leaves -1, so the result is false.
     */
    public final boolean showActionModeForRow(@NonNull RowViewModel row, final GridActionMode.Listener listener) {
        // Only grid rows get an action mode
        final int[] rowIdx = {-1};
        row.accept(new RowViewModel.Visitor() {
            @Override
            public void visit(GridRow gridRow) {
                rowIdx[0] = gridRow.getViewModelIndex();
                m_gridActionMode.showActionModeForGridRow(gridRow, listener);
            }

            @Override
            public void visit(HeaderRow headerRow) {
                throw new IllegalArgumentException("No action mode for header row");
            }

            @Override
            public void visit(ActionRow actionRow) {
                // No action mode for action buttons
            }
        });
        return rowIdx[0] != -1;
    }

    /**
     * The list is at the bottom when firstIndex + renderedRows == availableRows. For example, 90 +
     * 10 == 100 is at the bottom and 89 + 10 is not. Handlers fire only on transitions, and since
     * the last value starts false, a list that begins at the bottom fires onScrolledToBottom on
     * its first callback.
     */
    public final PrimaryColumnListView.ScrollListener m_primaryColumnScrollListener = new PrimaryColumnListView.ScrollListener() {
        public boolean m_lastIsScrolledToBottom;

        @Override
        public void onScroll(int availableRows, int renderedRows, int firstIndex) {
            m_firstVisibleItem = firstIndex;

            boolean currentIsScrolledToBottom = (firstIndex + renderedRows) == availableRows;
            if (currentIsScrolledToBottom != m_lastIsScrolledToBottom) {
                if (currentIsScrolledToBottom) {
                    onScrolledToBottom();
                } else {
                    onScrolledAboveBottom();
                }
                m_lastIsScrolledToBottom = currentIsScrolledToBottom;
            }
        }
    };

    /**
     * Maps the app bar offset, which runs from 0 down to minus the total title height, onto a
     * filter bar expansion percentage. For example, a total of 200 and an offset of -50 gives 75.
     * A total of 0 returns early to avoid dividing by zero, as does a hidden bar.
     */
    public final AppBarLayout.OnOffsetChangedListener m_onOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
            final int totalTitleHeight = m_appbarHeight + m_toolbarTitle.getHeight();
            if (totalTitleHeight == 0) {
                return;
            }
            if (m_filterbar.getVisibility() == View.GONE) {
                return;
            }
            if (!ScreenUtil.isPortrait(m_filterbar.getContext())) {
                // The filter bar only follows the app bar offset in portrait
                return;
            }
            final float expandedPercentage = (totalTitleHeight + offset) * 100.0f / totalTitleHeight;
            m_filterbar.setExpandedPercentage(expandedPercentage);
        }
    };

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Destroys the behavior and unregisters the action handler and update-state listener, so
     * neither can call back into this controller. Nulling the list view turns the null-guarded
     * paths into no-ops.
     */
    @Override
    public void onDestroy(boolean b) {
        m_behavior.destroy();

        m_listStateMachine.removeActionHandler(m_listActionHandler);

        if (m_gridUpdateStateListener != null) {
            m_gridViewModel.removeUpdateStateListener(m_gridUpdateStateListener);
        }
        m_gridUpdateStateListener = null;
        m_primaryColumnListView = null;
    }

    /**
     * Asserted through Assume because the toolbar exists only after createView.
     */
    @Override
    public Toolbar getToolbar() {
        return Assume.notNull(m_toolbar);
    }

    @Override
    public TextView getToolbarTitle() {
        return Assume.notNull(m_toolbarTitle);
    }

    /**
     * Supplies no action bar state.
     */
    @Override
    public ActionBarState onActionBarUpdate() {
        return null;
    }

    /**
     * Converts the resolved actionBarSize dimension to pixels using the owner's display metrics
     * and rounds it. If the attribute does not resolve, the previous value stays, which is 0 at
     * first. It requires m_owner, so it must run after onCreate.
     */
    private void computeAppBarHeight() {
        TypedValue tv = new TypedValue();
        if (Assume.notNull(m_owner).getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            m_appbarHeight = Math.round(tv.getDimension(m_owner.getResources().getDisplayMetrics()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Checked in order: RefreshNeeded refreshes, ReloadNeeded reloads, and only otherwise does a
     * non-null addedRowId scroll to the new row. If the id is not in the current data, the lookup
     * returns null and nothing scrolls.
     */
    @Override
    public void closedWithStatus(RowEditorController.GridStatus.Value status, Long addedRowId) {
        if (status == RowEditorController.GridStatus.Value.RefreshNeeded) {
            refreshViewModel();
        } else if (status == RowEditorController.GridStatus.Value.ReloadNeeded) {
            reloadViewModel();
        } else if (addedRowId != null) {
            final GridRow addedRow = m_gridViewModel.getCurrentData().getGridRowById(addedRowId);
            if (addedRow != null) {
                final int viewModelIdx = addedRow.getViewModelIndex();
                scrollToListRow(viewModelIdx);
            }
        }
    }

    /**
     * Ignored before onCreate, when there is no owner to pass to the view model.
     */
    private void refreshViewModel() {
        if (m_owner != null) {
            m_gridViewModel.refreshGrid(m_owner);
        }
    }

    /**
     * Reloads instead of refreshing, and is also skipped while m_owner is null.
     */
    private void reloadViewModel() {
        if (m_owner != null) {
            m_gridViewModel.reloadData(m_owner);
        }
    }

    @Override
    public void showActiveMessageWithTimeout(int messageId, int iconId) {
        if (m_floatingMessage != null) {
            m_floatingMessage.showActiveMessageWithTimeout(messageId, iconId);
        }
    }

    /**
     * A fixed id, so saved state is matched to this controller by name.
     */
    @Override
    public String getPersistenceId() {
        return "list_controller";
    }

    /**
     * Writes -1 when the list has not reported a scroll yet. The state machine writes its own
     * state into the same bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putInt("scroll_position", m_firstVisibleItem);
        m_listStateMachine.onSaveInstanceState(bundle);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        // getInt returns 0 when the key is absent. A saved -1 (no scroll callback yet) leaves
        // m_savedState unset, so onStart skips the restore.
        final int scrollPosition = bundle.getInt("scroll_position");

        if (scrollPosition != -1) {
            m_savedState = new SavedState();
            m_savedState.scrollPosition = scrollPosition;
        }
        m_listStateMachine.onRestoreInstanceState(bundle);
    }

    /**
     * The list view is indexed by list row, not by view-model index, so the index is converted
     * first. This version animates the scroll.
     */
    public final void scrollToListRow(final int rowIdx) {
        int listRow = GridViewModelData.getListViewRowIndexFromViewModelRowIndex(rowIdx);
        m_primaryColumnListView.smoothScrollToRow(listRow);
    }

    /**
     * Same conversion as scrollToListRow, but jumps without animation. onStart uses it for the
     * first placement.
     */
    public final void scrollToListRowWithoutAnimation(final int rowIdx) {
        int listRow = GridViewModelData.getListViewRowIndexFromViewModelRowIndex(rowIdx);
        m_primaryColumnListView.instantScrollToRow(listRow);
    }

    /**
     * Shows the page buttons only when the report has more than one page. The page number is
     * updated in either case.
     */
    public final void updateReportNavigation() {
        if (!m_isReport) {
            return;
        }

        final ReportViewModel reportViewModel = (ReportViewModel) m_gridViewModel;
        if (reportViewModel.getCurrentData().getLastPage() > 1) {
            m_navigationContainer.setVisibility(View.VISIBLE);
        } else {
            m_navigationContainer.setVisibility(View.GONE);
        }
        updatePageNumber();
    }

    public final void updatePageNumber() {
        if (m_isReport) {
            final ReportViewModel reportViewModel = (ReportViewModel) m_gridViewModel;
            updatePage(reportViewModel.getCurrentPage(), reportViewModel.getCurrentData().getLastPage());
        }
    }

    /**
     * Shows "page X of Y" only when lastPage > 0. Previous is enabled after page 1, and next
     * before the last page when there are several. For example, 1 of 3 gives previous off and next
     * on, 3 of 3 gives previous on and next off, and 1 of 1 gives both off.
     */
    public final void updatePage(int currentPage, int lastPage) {
        if (lastPage > 0) {
            final String reportDisplayString = m_owner.getString(R.string.report_navigation_page_number, currentPage, lastPage);
            m_floatingMessage.showActiveMessageWithTimeout(reportDisplayString, 0);
        }

        final boolean showPreviousPagingButton = currentPage > 1;
        final boolean showNextPageButton = currentPage != lastPage && lastPage > 1;

        m_navigationContainer.setNextEnabled(showNextPageButton);
        m_navigationContainer.setPreviousEnabled(showPreviousPagingButton);
    }

    /**
     * Reports the outcome of a row operation to the state machine. A progress dialog appears only
     * when a message resource was given.
     */
    public class RowOperationListener implements SheetViewModel.RowOperationListener {
        @Nullable
        public final Integer m_progressMessageResId;
        public final Operation m_operation;

        public RowOperationListener(@Nullable final Integer progressMessageResId, final Operation operation) {
            m_progressMessageResId = progressMessageResId;
            m_operation = operation;
        }

        @Override
        public void onSuccess() {
            // After an ADD, the behavior's row click is called with the current grid row count as
            // the index. With 10 rows, for example, it calls onRowClick(10).
            if (m_operation == Operation.ADD) {
                m_behavior.onRowClick(m_gridViewModel.getCurrentData().getGridRowCount());
            }

            m_listStateMachine.handleRowOperationResponseOk();
            m_commonUiController.onGridRefreshComplete();
        }

        @Override
        public void onFailure() {
            m_listStateMachine.handleRowOperationResponseFailure();
        }

        /**
         * Without an owner it returns at once. Otherwise it formats the row index into the error
         * text, passes refreshViewModel as the alert's callback and reports a failure to the state
         * machine.
         */
        @Override
        public void onRowNotFound(final int rowIndex) {
            if (m_owner == null) {
                return;
            }

            final String message = String.format(m_owner.getString(R.string.error_row_not_found),
                    rowIndex);
            m_owner.errorAlert(message, () -> refreshViewModel());
            m_listStateMachine.handleRowOperationResponseFailure();
        }

        /**
         * Returns true without showing anything. The move listener overrides this with an alert.
         */
        @Override
        public boolean onInvalidSibling() {
            return true;
        }

        /**
         * totalOperations is not used here. The fixed message is shown only when both the resource
         * and the owner are present.
         */
        @Override
        public void onShowProgress(final int totalOperations) {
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
    }

    /**
     * Passes no single message resource and instead picks the plural form from totalOperations.
     * For example, moving 3 rows uses the quantity string for 3.
     */
    public class MoveRowOperationListener extends RowOperationListener {
        public final int m_pluralProgressMessageResId;

        public MoveRowOperationListener(final int pluralProgressMessageResId) {
            super(null, Operation.MOVE);
            m_pluralProgressMessageResId = pluralProgressMessageResId;
        }

        /**
         * Returns false only when there is no owner. Otherwise it shows the invalid-sibling alert
         * with refreshViewModel as its callback and returns true.
         */
        @Override
        public boolean onInvalidSibling() {
            if (m_owner == null) {
                return false;
            }

            final String message = m_owner.getString(R.string.error_move_row_invalid_sibling);
            m_owner.errorAlert(message, () -> refreshViewModel());
            return true;
        }

        @Override
        public void onShowProgress(final int totalOperations) {
            if (m_owner == null) {
                return;
            }
            m_owner.showDelayedProgress(
                    m_owner.getResources().getQuantityString(m_pluralProgressMessageResId, totalOperations),
                    null);
        }

        /**
         * Unlike the base class, this dismisses the dialog whenever an owner exists, because the
         * progress message here never depends on a nullable resource.
         */
        @Override
        public void onClearProgress() {
            if (m_owner == null) {
                return;
            }
            m_owner.dismissActiveDialog();
        }
    }
}
