package com.cytefen.android.activity.sheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.activity.attachment.AttachmentListActivity;
import com.cytefen.android.activity.base.ObjectInfoActivity;
import com.cytefen.android.activity.discussion.CommentThreadListActivity;
import com.cytefen.android.activity.proof.ProofListActivity;
import com.cytefen.android.activity.sheet.view.grid.GridViewSettings;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel;
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu;
import com.cytefen.android.framework.model.GridViewMode;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.model.CytefenItemType;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.framework.sheetengine.events.GridEventsCoordinator;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.ReportGrid;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.model.cellimage.BitmapCacheImpl;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.recents.RecentsRepository;
import com.cytefen.android.util.ActivityResult;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.MenuUtil;
import com.cytefen.android.util.NotificationPopup;
import com.cytefen.android.ux.overflowmenu.OverflowMenu;
import com.cytefen.android.ux.overflowmenu.OverflowMenuItem;
import com.cytefen.android.ux.overflowmenu.OverflowMenuListAdapter;
import com.cytefen.android.ux.overflowmenu.OverflowMenuPopup;

import java.util.ArrayList;

/**
 * GridActivity: The activity that presents the grid/report.
 */
public final class GridActivity extends ObjectInfoActivity<Grid> {

    // The locator of the grid that was displayed before this one.
    public Locator<? extends Grid> m_previousSheetLocator;

    public IntentOptions m_intentOptions;

    public GridViewModel m_viewModel;
    public boolean m_isInitialized;

    public boolean m_initialModeHadBeenSet;
    public GridViewMode m_currentMode;
    public GridViewMode m_prevMode;

    public boolean m_queueActivityResults;
    public final ArrayList<ActivityResult> m_activityResultQueue = new ArrayList<>();

    // Setting up view controllers
    public final ViewControllerSwitcher m_viewControllerSwitcher = new ViewControllerSwitcher(this, m_viewControllerHost);
    /**
     * Null until the grid view has been set up; callers of getGridViewSettings must allow for
     * that.
     */
    public GridViewSettings m_gridViewSettings;

    /**
     * Bitmap cache generation captured at the last pause; 0 until the first pause.
     */
    public int m_lastBitmapRequestGeneration;

    public RecentsRepository m_recentsRepository;
    public SessionIntentProvider m_sessionIntentProvider;

    public MenuItem m_addToFavoritesMenuItem;
    public MenuItem m_removeFromFavoritesMenuItem;
    public LiveData<HomeRepository.HomeItem.Content> m_homeItemLiveData;

    public NotificationPopup m_notificationPopup;

    public View m_loadingProgress;
    public View m_gridBackground;
    public MenuSearchController m_menuSearchController;
    public boolean refreshRequired;

    public BitmapCacheImpl m_bitmapCache;
    public GridEventsCoordinator gridEventsCoordinator;

    // ------------------------------------------------------------------------------------
    // Activity Methods
    //

    public interface InflationListener {
        void onInflated(boolean isSheet);
    }

    public GridViewSettings getGridViewSettings() {
        return m_gridViewSettings;
    }

    public ViewControllerSwitcher getViewControllerSwitcher() {
        return m_viewControllerSwitcher;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // unlock current sheet
        if (getObject() != null) {
            // Unlock before super.onNewIntent, because afterwards getObject() returns the newly
            // opened grid and the old one would stay locked.
            AppController.getInstance().gridEditUnlock(getObject());
        }
        // Cleared before super.onNewIntent so isInitialized() stays false while the new grid
        // loads; onCreateOptionsMenu then returns false instead of building a menu from a
        // half-swapped grid.
        m_isInitialized = false;
        super.onNewIntent(intent);
        // If the base class could not load the new object, m_isInitialized stays false and none of
        // the grid state below is rebuilt.
        if (!super.isInitialized()) {
            return;
        }
        m_recentsRepository.recordAccessAsync(this, getObject().getLocator().getLast());
        m_viewControllerSwitcher.clearAll();
        m_initialModeHadBeenSet = false;
        m_currentMode = null;
        m_prevMode = null;
        if (m_viewModel != null) {
            m_viewModel.destroy();
        }
        m_previousSheetLocator = intent.getParcelableExtra("previous_locator");
        initToolbar();
        m_loadingProgress.setVisibility(View.VISIBLE);
        m_gridBackground.setVisibility(View.VISIBLE);
        // Clear bitmap cache requests that have previously been made before we render the new grid
        if (m_bitmapCache != null) {
            // Drop the bitmap requests made before the last pause (the generation saved in
            // onPause), so the new grid does not render images requested for the old one.
            m_bitmapCache.forgetUpTo(m_lastBitmapRequestGeneration);
        }
        // Recreate the view model for the newly opened grid
        createViewModel();
        invalidateOptionsMenu();
        m_intentOptions = new IntentOptions(intent);
        initViewModel(null, shouldForceReloadAtStartup(intent), getStartupRowIdFromIntent(intent));
        // Set only after the view model has been created and initialised for the new intent.
        m_isInitialized = true;

        reportOpenToApptentive();
    }

    public final void reportOpenToApptentive() {
        getObject().accept(new Grid.Visitor() {
            @Override
            public void visit(SheetGrid grid) {
                ApptentiveEngagement.SHEET_OPEN.report();
            }

            @Override
            public void visit(ReportGrid grid) {
                ApptentiveEngagement.REPORT_OPEN.report();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (m_bitmapCache != null) {
            // Saved here and used in onStop and onNewIntent to forget only the requests issued up
            // to this point.
            m_lastBitmapRequestGeneration = m_bitmapCache.getRequestGeneration();
        }
    }

    @Override
    public void onStop() {
        if (m_notificationPopup != null) {
            m_notificationPopup.dismiss();
            m_notificationPopup = null;
        }
        // Clear bitmap cache requests that have previously been made before we switch away from the grid.
        if (m_bitmapCache != null) {
            // Forgets requests up to the generation saved in onPause; requests made after that
            // pause are kept.
            m_bitmapCache.forgetUpTo(m_lastBitmapRequestGeneration);
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // unlock current sheet
        if (getObject() != null && isFinishing()) {
            AppController.getInstance().gridEditUnlock(getObject());
        }
        // Notify active controllers that we are about to destroy them.
        boolean fullDestroy = !isFinishing();
        if (m_viewControllerSwitcher.getActiveController() != null) {
            m_viewControllerSwitcher.getActiveController().onDestroy(fullDestroy);
        } else {
            // With no active controller nothing was told to keep its state, so the edits below are
            // always abandoned.
            fullDestroy = false;
        }

        if (m_viewModel != null) {
            m_viewModel.destroy();
            // Edits are kept only when the activity is not finishing and an active controller
            // exists; in every other case they are discarded.
            if (!fullDestroy) {
                // Abandon any current edits before the view goes away.
                m_viewModel.abandonEditsAndExitEditMode();
            }
            // Runs after destroy() and after any abandon, so it always sees the final row state.
            m_viewModel.preserveCurrentRowOperation(getActivity());
        }
        if (m_menuSearchController != null) {
            m_menuSearchController.destroy();
            m_menuSearchController = null;
        }

        if (m_bitmapCache != null) {
            m_bitmapCache.close();
            m_bitmapCache = null;
        }

        if (gridEventsCoordinator != null) {
            gridEventsCoordinator.stopEvents();
            gridEventsCoordinator = null;
        }

        m_isInitialized = false;

        super.onDestroy();
    }

    @Override
    public boolean isInitialized() {
        return super.isInitialized() && m_isInitialized;
    }

    @Override
    public void reportMetricsScreen() {
        // Nothing is reported until the initial view mode has been applied, so the screen matches
        // the mode the user sees.
        if (m_initialModeHadBeenSet && (m_currentMode != null)) {
            Grid grid = getObject();

            if (grid instanceof SheetGrid) {
                switch (m_currentMode) {
                case Grid:
                    MetricsScreen.SHEET_GRID.report();
                    break;
                case List:
                    MetricsScreen.SHEET_LIST.report();
                    break;
                case Gantt:
                    MetricsScreen.SHEET_GANTT.report();
                    break;
                case Calendar:
                    MetricsScreen.SHEET_CALENDAR.report();
                    break;
                case Card:
                    MetricsScreen.SHEET_CARD.report();
                    break;
                case Mobile:
                    MetricsScreen.SHEET_MOBILE.report();
                    break;
                default:
                    break;
                }
            } else if (grid instanceof ReportGrid) {
                switch (m_currentMode) {
                case Grid:
                    MetricsScreen.REPORT_GRID.report();
                    break;
                case List:
                    MetricsScreen.REPORT_LIST.report();
                    break;
                case Gantt:
                    MetricsScreen.REPORT_GANTT.report();
                    break;
                case Calendar:
                    MetricsScreen.REPORT_CALENDAR.report();
                    break;
                // Card and Mobile are not reported for reports.
                default:
                    // only some report view modes are reported
                    break;
                }
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While queuing is on, results are kept in order in m_activityResultQueue and are not
        // processed here; the super call is skipped on purpose, hence the lint suppression.
        if (m_queueActivityResults) {
            m_activityResultQueue.add(new ActivityResult(requestCode, resultCode, data));
        } else {
            // Close any popup first so the result is not handled behind a stale popup.
            dismissActivePopupWindow();
            processActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The active view controller gets first chance to consume back.
        if (m_viewControllerSwitcher.onBackPressed()) {
            return;
        }

        // When this grid is the task root, going back opens home with this item highlighted
        // instead of closing the task.
        if (isTaskRoot()) {
            Intent intent = m_sessionIntentProvider.getHomeAndHighlightIntent(this, Assume.notNull(getObject().getLocator().getLast()));
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning false keeps the menu hidden until the grid and view model are ready.
        if (!isInitialized()) {
            return false;
        }
        // The listener creates the search controller only for sheets; for reports it is set to
        // null.
        final boolean result = onCreateOptionsMenuStatic(menu, getObject(), m_viewControllerSwitcher, Assume.notNull(m_viewModel), getMenuInflater(), refreshRequired, getResources(), getTheme(), isSheet -> m_menuSearchController = isSheet ? new MenuSearchController((SheetViewModel) m_viewModel, menu) : null);

        // Looked up after inflation; either may be null if the inflated menu has no such item.
        m_addToFavoritesMenuItem = menu.findItem(R.id.menu_add_to_favorites);
        m_removeFromFavoritesMenuItem = menu.findItem(R.id.menu_remove_from_favorites);

        return result;
    }

    public static boolean onCreateOptionsMenuStatic(final Menu menu, Grid grid, final ViewControllerWithMenu viewControllerWithMenu,
                                                    @NonNull final GridViewModel viewModel, final MenuInflater menuInfalter, final boolean refreshRequired,
                                                    final Resources resources, final Resources.Theme theme, InflationListener listener) {
        // A controller that builds its own menu replaces the grid menu entirely.
        if (viewControllerWithMenu.onCreateOptionsMenu(menu)) {
            return true;
        }

        // With no data the menu is cleared but still shown, so stale items from a previous grid
        // vanish.
        if (viewModel.getCurrentData().isEmpty()) {
            menu.clear();
            return true;
        }

        if (grid instanceof SheetGrid) {
            menuInfalter.inflate(R.menu.activity_sheet, menu);
            listener.onInflated(true);

            // Safe cast only because a SheetGrid is always paired with SheetViewModel data here.
            SheetViewModel.SheetData sheet = (SheetViewModel.SheetData) Assume.notNull(viewModel).getCurrentData();

            final MenuItem conversationItem = menu.findItem(R.id.menu_conversation);

            if (sheet.hasUnreadConversations()) {
                conversationItem.setIcon(R.drawable.ic_comments_with_red_dot);

                // resources and theme may be null; the icons still change, but the content
                // description and refresh tint are then skipped.
                if (resources != null) {
                    conversationItem.setContentDescription(resources.getString(R.string.action_bar_unread_conversations_content_description));
                }
            } else {
                conversationItem.setIcon(R.drawable.ic_overflow_comments);

                if (resources != null) {
                    conversationItem.setContentDescription(resources.getString(R.string.action_bar_conversations_content_description));
                }

            }

            final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

            if ((refreshItem != null) && (resources != null) && (theme != null)) {
                final VectorDrawableCompat drawable = VectorDrawableCompat.create(resources, R.drawable.ic_action_bar_refresh_icon, theme);
                final TypedValue tv = new TypedValue();

                if (drawable != null) {
                    // The refresh icon uses the error colour when a reload is required and the
                    // normal surface colour otherwise.
                    if (refreshRequired) {
                        theme.resolveAttribute(R.attr.colorError, tv, true);
                    } else {
                        theme.resolveAttribute(R.attr.colorOnSurface, tv, true);
                    }

                    drawable.setTint(tv.data);
                    refreshItem.setIcon(drawable);
                }
            }

            final MenuItem errorItem = menu.findItem(R.id.menu_error);
            errorItem.setVisible(refreshRequired);

        } else if (grid instanceof ReportGrid) {
            menuInfalter.inflate(R.menu.activity_report, menu);
            listener.onInflated(false);
        } else {
            // Only sheets and reports have a menu; any other Grid type is a programming error.
            throw new IllegalArgumentException("unexpected " + grid);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Before the home item has loaded its value is null and the item is treated as not a
        // favourite.
        final HomeRepository.HomeItem.Content homeItemResource = Assume.notNull(m_homeItemLiveData).getValue();
        boolean isFavorite = (homeItemResource != null) && homeItemResource.getFavorite();
        Grid currentObject = getObject();

        return onPrepareOptionsMenuStatic(menu, this, m_viewControllerSwitcher, Assume.notNull(m_viewModel).getCurrentData(),
                m_currentMode, m_addToFavoritesMenuItem, m_removeFromFavoritesMenuItem, isFavorite, currentObject);
    }

    public static boolean onPrepareOptionsMenuStatic(final Menu menu, final Context context, final ViewControllerWithMenu viewControllerWithMenu, final GridViewModelData gridData, final GridViewMode currentMode, final MenuItem addToFavoritesMenuItem, final MenuItem removeFromFavoritesMenuItem, final boolean isFavorite, final Grid currentObject) {
        if (viewControllerWithMenu.onPrepareOptionsMenu(menu)) {
            return true;
        }

        // Favourites items are updated even when the mode is unknown; only the view mode items
        // depend on currentMode.
        updateMenuState(addToFavoritesMenuItem, removeFromFavoritesMenuItem, isFavorite);

        // if we don't know the current mode then just leave the view mode items untouched
        if (currentMode != null) {
            MenuUtil.setupViewModeMenu(menu, context, gridData, currentMode);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        // Popups and action mode are closed before any item runs, including items chosen from the
        // overflow popup.
        dismissActivePopupWindow();
        dismissActionMode();

        // Controller-specific items take precedence over the shared ones below.
        if (m_viewControllerSwitcher.onOptionsItemSelected(item)) {
            return true;
        }

        if (itemId == R.id.menu_view_mode_grid) {
            switchModeFromMenu(GridViewMode.Grid);
            return true;
        }

        if (itemId == R.id.menu_view_mode_list) {
            switchModeFromMenu(GridViewMode.List);
            return true;
        }

        if (itemId == R.id.menu_view_mode_calendar) {
            switchModeFromMenu(GridViewMode.Calendar);
            return true;
        }

        if (itemId == R.id.menu_view_mode_gantt) {
            switchModeFromMenu(GridViewMode.Gantt);
            return true;
        }

        if (itemId == R.id.menu_view_mode_card) {
            switchModeFromMenu(GridViewMode.Card);
            return true;
        }

        if (itemId == R.id.menu_view_mode_mobile) {
            switchModeFromMenu(GridViewMode.Mobile);
            return true;
        }

        if (itemId == R.id.menu_favorites) {
            // Toggle the favorite state of the checkable item.
            onAddToFavorites(!item.isChecked());
            return true;
        }

        if (itemId == R.id.menu_add_to_favorites) {
            onAddToFavorites(true);
            return true;
        }

        if (itemId == R.id.menu_remove_from_favorites) {
            onAddToFavorites(false);
            return true;
        }

        if (itemId == android.R.id.home) {
            gotoHome();
            return true;
        }

        if (itemId == R.id.menu_share) {
            onShare();
            return true;
        }

        if (itemId == R.id.menu_help) {
            onHelp();
            return true;
        }

        if (itemId == R.id.menu_refresh) {
            recordRefreshMetrics();
            refreshViewModel();
            return true;
        }

        if (itemId == R.id.menu_error) {
            showRefreshRequiredAlertDialog();
        }


        // A one-element array lets the anonymous visitor write the result back.
        final boolean[] result = new boolean[]{false};

        getObject().accept(new Grid.Visitor() {

            @Override
            public void visit(SheetGrid grid) {
                result[0] = onMenuItemSelectedForSheet(itemId);
            }

            @Override
            public void visit(ReportGrid grid) {
                result[0] = onMenuItemSelectedForReport(itemId);
            }
        });

        // Items that neither the sheet nor the report handler recognised go to the base activity.
        if (!result[0]) {
            if (!super.onOptionsItemSelected(item)) {
                return false;
            }
        }

        return true;
    }

    public final void showRefreshRequiredAlertDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.grid_error_event_parse_issue_title);
        builder.setMessage(R.string.grid_error_event_parse_issue_body);
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> dialog.dismiss());
        final Dialog parseErrorDialog = builder.create();
        // Only the OK button closes the dialog; touching outside does nothing.
        parseErrorDialog.setCanceledOnTouchOutside(false);
        showDialog(parseErrorDialog);
    }

    public final void recordRefreshMetrics() {
        // A refresh is counted only when filtering is enabled.
        if (m_viewModel.getCurrentData().isFilteringEnabled()) {
            MetricsEvents.makeUIAction(Action.REFRESH_FILTER_APPLIED).report();
        }
    }

    // Handles any menu options specific to a report
    // Returns whether the menu action has been handled
    public final boolean onMenuItemSelectedForReport(final int itemId) {
        if (itemId == R.id.menu_overflow) {
            final View anchorView = getActivity().findViewById(itemId);
            final View header = createOverflowHeader();
            final View footer = createOverflowFooter();

            final HomeRepository.HomeItem.Content homeItemResource = Assume.notNull(m_homeItemLiveData).getValue();
            final boolean isFavorite = (homeItemResource != null) && homeItemResource.getFavorite();

            final OverflowMenu menu = createOverflowMenuForReportStatic(getActivity(), isFavorite);
            // Overflow items go back through onOptionsItemSelected, so they share the toolbar item
            // handling; the popup closes only when an item was handled.
            final OverflowMenuListAdapter adapter = new OverflowMenuListAdapter(getActivity(), menu.getVisibleItems(), new OverflowMenuListAdapter.Callback() {
                @Override
                public void onItemClicked(OverflowMenuItem menuItem) {
                    if (getActivity().onOptionsItemSelected(menuItem)) {
                        dismissOverflowMenu();
                    }
                }

                @Override
                public void onItemChecked(OverflowMenuItem menuItem, boolean isChecked) {
                    if (getActivity().onOptionsItemSelected(menuItem)) {
                        dismissOverflowMenu();
                    }
                }
            });
            adapter.setHeader(header);
            adapter.setFooter(footer);
            showOverflowPopup(new OverflowMenuPopup(getActivity(), anchorView, adapter));
            return true;
        } if (itemId == R.id.menu_send) {
            // The report is identified by the engine's sheet id, tagged as REPORT so the send
            // screen treats it as a report.
            long sheetId = getObject().getSheetEngineWrapper().getSheetId();
            CytefenItemId cytefenItemId = new CytefenItemId(sheetId, CytefenItemType.REPORT);
            Intent intent = m_sessionIntentProvider.getStartIntentForSend(this, cytefenItemId);
            // Request code 6 is the send flow, the same code the sheet menu uses.
            startActivityForResult(intent, 6);
            return true;
        }

        return false;
    }

    // Handles any menu options specific to a sheet
    // Returns whether the menu action has been handled
    public final boolean onMenuItemSelectedForSheet(int itemId) {
        // Cast holds because this is only reached from the SheetGrid branch of the visitor.
        SheetViewModel model = (SheetViewModel) m_viewModel;
        if (itemId == R.id.menu_add_row) {
            onAddNewRowAtEnd();
            return true;
        }

        if (itemId == R.id.menu_conversation) {
            MetricsEvents.makeUIAction(Action.CONVERSATIONS).report();
            // Request code 1 marks conversation results; the comment-threads item below uses the
            // same code.
            CommentThreadListActivity.Companion.startForResultForAll(getActivity(), model.getLocator(), 1);
            return true;
        }

        if (itemId == R.id.menu_comment_threads) {
            CommentThreadListActivity.Companion.startForResultForAll(getActivity(), model.getLocator(), 1);
            return true;
        }

        if (itemId == R.id.menu_attachments) {
            // Request code 2 marks attachment results.
            AttachmentListActivity.startForResult(getActivity(), model.getLocator(), 2);
            return true;
        }

        if (itemId == R.id.menu_proofs) {
            // Proofs start without a result, so nothing comes back through onActivityResult.
            ProofListActivity.Companion.startActivity(getActivity(), model.getLocator());
            return true;
        }

        if (itemId == R.id.menu_forms_list) {
            onShowForms(model);
            return true;
        }

        if (itemId == R.id.menu_sheet_summary) {
            showSheetSummary();
            return true;
        }

        if (itemId == R.id.menu_sort) {
            onSort(model);
            return true;
        }

        if (itemId == R.id.menu_overflow) {
            showOverflowMenuForSheet();
            return true;
        }

        if (itemId == R.id.menu_column_properties) {
            onEditColumns(model);
            return true;
        }

        if (itemId == R.id.menu_send) {
            long sheetId = getObject().getSheetEngineWrapper().getSheetId();
            // Same send flow as for reports, but tagged SHEET.
            CytefenItemId cytefenItemId = new CytefenItemId(sheetId, CytefenItemType.SHEET);
            Intent intent = m_sessionIntentProvider.getStartIntentForSend(this, cytefenItemId);
            startActivityForResult(intent, 6);
            return true;
        }

        return false;
    }
}
