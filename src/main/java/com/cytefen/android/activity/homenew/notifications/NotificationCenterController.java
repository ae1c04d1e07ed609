/*
 * Drives the notification center tab of the home screen. Notification data from the Notifications
 * model is turned into a NotificationCenterViewModel on a sequential background queue and handed
 * to NotificationCenterView. Tapping an item pushes a details controller onto a
 * ViewControllerSwitcherBase, which the ViewPresenterImpl shows inside the same view. Each
 * successful load or write replaces m_viewModel as a whole, and m_writeInProgress blocks new loads
 * while a delete runs. Calls must come in order: constructor, onCreate, createView, then onStart
 * or open; most other methods return early until owner, view and host are set.
 */
package com.cytefen.android.activity.homenew.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.activity.base.DefaultCallback;
import com.cytefen.android.activity.base.DelayedProgress;
import com.cytefen.android.framework.util.ExternalUriLauncher;
import com.cytefen.android.activity.base.SessionActivity;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.activity.homenew.SessionLocate;
import com.cytefen.android.activity.homenew.HomeTabViewController;
import com.cytefen.android.activity.homenew.NewHomeTabController;
import com.cytefen.android.activity.homenew.notifications.details.DetailsController;
import com.cytefen.android.activity.homenew.notifications.details.DetailsControllerFactory;
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.metrics.firebase.FirebaseReporter;
import com.cytefen.android.metrics.firebase.LoadResult;
import com.cytefen.android.metrics.firebase.UILabel;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Notifications;
import com.cytefen.android.model.Session;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.model.cellimage.BitmapCacheRepository;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.legacymvc.ViewControllerDelegate;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu;
import com.cytefen.android.service.NotificationHandlerService;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.AsyncUtil;
import com.cytefen.android.util.LicenseRequestUtil;
import com.cytefen.android.util.MathUtil;
import com.cytefen.android.util.NotificationPopup;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.android.util.ResultListener;
import com.cytefen.android.widgets.NewHomeActionBarButtons;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;
import com.cytefen.smsheet.async.ImmediateFuture;

import java.text.Collator;
import java.util.EnumSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import kotlinx.coroutines.CoroutineScope;

public final class NotificationCenterController implements HomeTabViewController<Locator<Notification>>, ViewControllerWithMenu {

    /**
     * Builds all four PendingModelCall slots on one callback factory tied to a Handler made here.
     * Their callbacks are therefore posted to the thread that constructed this controller. Only
     * m_loadCall gets the CancelOnReset option.
     */
    public NotificationCenterController(
            Session session,
            Notifications model,
            DisplayMetrics displayMetrics,
            NewHomeTabController.BadgeCountUpdater badgeCountUpdater,
            NewHomeTabController.BottomBarController bottomBarController,
            ExternalUriLauncher externalUriLauncher) {
        m_model = model;
        // The no-argument Handler binds to the calling thread's Looper, so construction must
        // happen on a thread that has one.
        final Handler uiHandler = new Handler();
        final CallbackFactory.FromHandler callbackFactory = new CallbackFactory.FromHandler(uiHandler);
        m_refreshCall = new PendingModelCall(callbackFactory, EnumSet.noneOf(PendingModelCall.Option.class));
        m_loadCall = new PendingModelCall(callbackFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
        m_markAsUnreadCall = new PendingModelCall(callbackFactory, EnumSet.noneOf(PendingModelCall.Option.class));
        m_writeCall = new PendingModelCall(callbackFactory, EnumSet.noneOf(PendingModelCall.Option.class));
        // A sequential queue runs view-model builds one at a time, so a build always reads model
        // data after the previous build's model call has finished.
        m_buildViewModelQueue = Dispatcher.getGlobal().newSequentialQueue();
        m_viewModel = new NotificationCenterViewModel();
        // The cache key 1 passed here is the same key released in onDestroy; the two calls must
        // stay paired.
        m_bitmapCache = BitmapCacheRepository.obtainBitmapCache(session, displayMetrics, 1);
        m_badgeCountUpdater = badgeCountUpdater;
        m_bottomBarController = bottomBarController;
        m_externalUriLauncher = externalUriLauncher;
    }

    // HomeTabViewController

    @Override
    public void onCreate(CytefenActivity owner, ViewControllerHost host) {
        // onCreate must run before almost everything else, because isInDetailsScreen and every
        // Assume.notNull(m_viewControllerSwitcher) depend on the switcher created here.
        m_owner = owner;
        m_host = host;
        m_viewControllerSwitcher = new ViewControllerSwitcherBase(owner, host);

        final Activity activity = owner.getActivity();
        // The observer installs the push handler on resume and removes it on pause, but it is only
        // registered when the activity is a LifecycleOwner.
        if (activity instanceof LifecycleOwner) {
            final LifecycleOwner lifecycleOwner = (LifecycleOwner) activity;
            lifecycleOwner.getLifecycle().addObserver(m_activityLifecycleObserver);
        }

        // Restores the persisted tab, defaulting to 0 (all notifications). Tab 1 means the
        // requests filter, and the empty initial view model gets the same filter.
        m_selectedActionBarTab = AppController.getInstance().getSharedPreferences().getSelectedNotificationCenterTab(0);
        m_viewModel.setFilterByRequests(m_selectedActionBarTab == 1);
    }

    @Override
    public void onDestroy(boolean isChangingConfiguration) {
        // Removes the push handler first, so a push arriving during teardown cannot start a reload
        // on a dying controller.
        uninstallPushNotificationHandler();

        if (m_owner != null) {
            m_owner.getActivity().getLifecycle().removeObserver(m_activityLifecycleObserver);
        }

        // Only the refresh slot uses detachAndCancel; the load, mark and write slots use detach.
        m_refreshCall.detachAndCancel();
        m_loadCall.detach();
        m_markAsUnreadCall.detach();
        m_writeCall.detach();
        Assume.notNull(m_viewControllerSwitcher).clearAll();

        // Releases the cache under the same key 1 that the constructor obtained.
        BitmapCacheRepository.releaseBitmapCache(1);
    }

    @Override
    public View createView(ViewGroup parent) {
        Assume.notNull(m_owner);
        final LayoutInflater inflater = m_owner.getActivity().getLayoutInflater();
        // The layout root must be a NotificationCenterView, because it is cast directly.
        final View view = inflater.inflate(R.layout.notification_center_view, parent, false);
        Assume.notNull(view);
        m_view = (NotificationCenterView) view;
        m_view.setBitmapCache(m_bitmapCache);
        // m_progress exists only after createView, so doDelete and deleteAll return early before
        // then.
        m_progress = new DelayedProgress(m_owner, m_view);
        m_view.setListener(m_viewListener);
        return m_view;
    }

    @Override
    public void reportMetricsScreen() {
        final ViewControllerDelegate viewController = Assume.notNull(m_viewControllerSwitcher);
        // While details are open, screen reporting is delegated to the controller on top of the
        // switcher.
        if (isInDetailsScreen()) {
            viewController.reportMetricsScreen();
        } else {
            MetricsScreen.NOTIFICATIONS.report();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false on the list, so the host handles back itself.
        if (!isInDetailsScreen()) {
            return false;
        }

        if (Assume.notNull(m_viewControllerSwitcher).onBackPressed()) {
            // Switcher consumed event, so we have nothing to do.
            return true;
        }

        // Back from details returns to the list and reloads with FetchIfNeeded, so changes made in
        // the details show up in the list.
        MetricsEvents.makeBack().report();
        closeDetailController(NotificationCenterView.DetailsDismissMode.NAVIGATE_TO_LIST);
        reloadViewModelAndRefresh(Notifications.Freshness.FetchIfNeeded);

        return true;
    }

    @Override
    public ActionBarState onActionBarUpdate() {
        // Returns null until owner, view and host are all set. After that, the list gets a custom
        // two-tab bar and details get a plain title with an up arrow.
        if (m_owner != null && m_view != null && m_host != null) {
            if (!isInDetailsScreen()) {
                ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.MATCH_PARENT
                );
                layoutParams.gravity = Gravity.CENTER;

                final ActionBarState.Builder builder = new ActionBarState.Builder();
                builder.showUpEnabled(false);
                builder.showTitleEnabled(false);
                builder.showLogoEnabled(false);
                builder.showCustomViewEnabled(true);

                final Context context = getContext();
                if (context != null) {
                    // The tab callback persists the choice and invalidates the menu, because
                    // delete-all is shown only on tab 0. It then changes the filter on the
                    // existing view model and re-sets the data with no new-item count. The view is
                    // left untouched when the notification center is unavailable.
                    final NewHomeActionBarButtons actionBarButtons = NewHomeActionBarButtons.create(context, tabId -> {
                        if (tabId == 1) {
                            MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.NOTIFICATION_REQUESTS_TAB_TAPPED));
                        }

                        m_selectedActionBarTab = saveSelectedNotificationCenterTab(tabId);
                        if (m_host != null) {
                            m_host.invalidateOptionsMenu();
                        }

                        m_viewModel.setFilterByRequests(tabId == 1);
                        if (m_view != null) {
                            if (m_model.isNotificationCenterAvailable()) {
                                m_view.scrollToTop(false);
                                m_view.setData(m_viewModel, false, 0);
                            }
                        }
                    }, m_selectedActionBarTab);
                    actionBarButtons.setTabName(0, context.getString(R.string.notification_center_notifications));
                    actionBarButtons.setTabName(1, context.getString(R.string.notification_center_requests));
                    actionBarButtons.setTabContentDescription(0, context.getString(R.string.new_home_tabbar_notifications_talkback));
                    actionBarButtons.setTabContentDescription(1, context.getString(R.string.new_home_tabbar_tab_requests_talkback));

                    builder.setCustomView(actionBarButtons, layoutParams);
                    // Kept so onNewNotificationIndicatorClick can switch back to tab 0 later.
                    m_actionBarButtons = actionBarButtons;
                }

                return builder.create();
            } else {
                final ActionBarState.Builder builder = new ActionBarState.Builder();
                builder.setTitle(m_owner.getActivity().getString(R.string.notifications_header));
                builder.showTitleEnabled(true);
                builder.showUpEnabled(true);
                return builder.create();
            }
        }

        return null;
    }

    @Override
    public void onStart() {
        // Throws instead of returning early: onStart before createView, or during a delete, breaks
        // the call order.
        if (m_owner == null || m_view == null || m_writeInProgress) {
            throw new IllegalStateException("onStart called in an illegal state");
        }

        // Uses m_loadCall, the one slot created with CancelOnReset, and accepts cached data.
        loadViewModel(Notifications.Freshness.CachedIfAvailable);
        ApptentiveEngagement.NOTIFICATIONS_TAB_OPENED.report();
    }

    @Override
    public void open(Locator<Notification> notification, Bundle savedState) {
        if (m_owner == null || m_view == null || m_writeInProgress) {
            throw new IllegalStateException("open called in an illegal state");
        }

        final Notifications.Data data = m_model.getData();
        // Builds the view model synchronously on the calling thread from data already held, so the
        // list appears at once before any fetch finishes.
        if (data != null && m_model.isNotificationCenterAvailable()) {
            m_viewModel = new NotificationCenterViewModel(
                    data,
                    m_owner.getActivity().getResources(),
                    m_model.getSession().getCollator(),
                    isFilterByRequestSelected()
            );

            m_view.setData(m_viewModel, false, 0);
        }

        // A null locator means "show the list". Open details are closed, and the list scrolls to
        // top only when unseen items exist. Without details open, the push handler is installed
        // and the list scrolls to top.
        if (notification == null) {
            if (isInDetailsScreen()) {
                closeDetailController(NotificationCenterView.DetailsDismissMode.NAVIGATE_TO_LIST);
                if (m_model.getUnseenCount() > 0) {
                    m_view.scrollToTop(true);
                }
            } else {
                installPushNotificationHandler();
                m_view.scrollToTop(true);
            }

            // With no cached data a fetch starts, and the locator lookup below is skipped. With
            // data, control falls through: a null locator gives index -1 and a FetchIfNeeded
            // reload with no pending locator.
            if (data == null) {
                reloadViewModelAndRefresh(Notifications.Freshness.FetchIfNeeded);
                return;
            }
        }

        final Notification tmp = notification == null ? null : SessionLocate.locate(m_model.getSession(), notification);
        // Example: if the locator resolves and the item sits at index 3 of the current list,
        // details for index 3 open at once. If it is not in the list, it is stored as pending and
        // LoadCallback opens it after the reload.
        final int index = tmp != null ? m_viewModel.findNotificationInViewModel(tmp) : -1;
        if (index >= 0) {
            closeDetailController(NotificationCenterView.DetailsDismissMode.KEEP_DETAILS_OPEN);
            m_viewListener.onClick(m_viewModel, index);
        } else {
            // When the locator resolves locally, reload gets an ImmediateFuture instead of a model
            // refresh, so only the view model is rebuilt.
            reloadViewModelAndRefreshIfNeeded(notification, tmp != null); // When details exist, we don't force fetch.
        }
    }

    // ViewControllerWithMenu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While details are open, all three menu callbacks are forwarded to the details
        // controller.
        if (isInDetailsScreen()) {
            return Assume.notNull(m_viewControllerSwitcher).onCreateOptionsMenu(menu);
        }

        final MenuItem deleteMenuItem = menu.add(0, R.id.notification_center_menu_item_delete_all, 0, R.string.notification_center_menu_delete_all);
        deleteMenuItem.setIcon(R.drawable.ic_delete_white_24dp);
        // The delete-all item is always added; onPrepareOptionsMenu decides whether it is visible.
        deleteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isInDetailsScreen()) {
            return Assume.notNull(m_viewControllerSwitcher).onPrepareOptionsMenu(menu);
        }

        // Delete-all is visible only on tab 0 and only when the list has at least one item.
        final boolean enableDeleteAll = !isFilterByRequestSelected() && !m_viewModel.getItems().isEmpty();

        final MenuItem deleteMenuItem = menu.findItem(R.id.notification_center_menu_item_delete_all);
        if (deleteMenuItem != null) {
            deleteMenuItem.setVisible(enableDeleteAll);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isInDetailsScreen()) {
            return Assume.notNull(m_viewControllerSwitcher).onOptionsItemSelected(item);
        }

        if (item.getItemId() == R.id.notification_center_menu_item_delete_all) {
            askDeleteAll();
            return true;
        }

        return false;
    }

    public boolean canDisplayBadgeCount() {
        // Returns true only while a details controller is open.
        return isInDetailsScreen();
    }

    // Private

    private boolean isInDetailsScreen() {
        // "Details screen" means exactly that the switcher has a controller on top.
        return Assume.notNull(m_viewControllerSwitcher).getController() != null;
    }

    private void doDelete(final NotificationCenterViewModel model, final int position, final boolean isSwipeActions) {
        // Drops the request if a write is already running, the controller is torn down, or the
        // model passed in is not the current one. A stale model's positions could point at a
        // different item.
        if (!m_viewListener.canDelete() || m_view == null || m_progress == null || model != m_viewModel || m_owner == null) {
            return;
        }

        // Pending refresh and load calls are cancelled so their results cannot overwrite the list
        // after the delete.
        m_refreshCall.detachAndCancel();
        m_loadCall.detachAndCancel();
        m_view.clearLoadProgress();

        // The item is read from the current list now, before the asynchronous work can replace
        // m_viewModel.
        final SummaryViewModel item = m_viewModel.getItems().get(position);
        NotificationHandlerService.removeNotification(m_owner.getActivity(), item.getId());

        // The flag blocks loads and further deletes (canDelete) until clearProgress resets it, on
        // success or failure.
        m_writeInProgress = true;
        m_progress.show(m_owner.getActivity().getString(R.string.button_text_deleting_ellipsis));

        // The queue task runs model.delete for the id and then rebuilds the view model from the
        // updated data.
        final CallbackFuture<NotificationCenterViewModel> future = reload(() -> m_model.delete(item.getId()));
        m_writeCall.setCurrent(future, new DefaultCallback<NotificationCenterViewModel>(m_owner, future) {
            @Override
            public void clearProgress() {
                m_writeInProgress = false;
                if (m_owner == null || m_view == null || m_progress == null) {
                    return;
                }

                m_progress.hide();
            }

            @Override
            public void onSuccess(NotificationCenterViewModel viewModel) {
                if (m_owner == null || m_view == null) {
                    return;
                }

                if (m_progress == null | m_host == null) {
                    return;
                }

                m_viewModel = viewModel;
                m_view.setData(m_viewModel, false, 0);

                // Example: deleting one of 20 items leaves 19, which is below 20, so a
                // FetchIfNeeded refresh is requested to fill the list.
                final boolean shouldLoadMore = m_viewModel.getItems().size() < 20;
                if (shouldLoadMore) {
                    m_viewListener.onRefresh(Notifications.Freshness.FetchIfNeeded);
                }

                m_host.invalidateOptionsMenu();

                // Deletes from the details screen arrive with isSwipeActions true, so the next
                // item's details open instead of the list.
                if (isSwipeActions) {
                    navigateToNextNotification();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure, the row is redrawn at the deleted item's index in the current list,
                // if the item is still there.
                final int index = m_viewModel.getItems().indexOf(item);
                if (index >= 0) {
                    m_view.updateItem(index);
                }
            }

            // After a delete, the following item has moved into the deleted position. Example:
            // delete index 4 of 5 items; 4 items remain, index 4 equals the size, so index 3 opens
            // with NAVIGATE_PREVIOUS. Deleting the only item gives index -1, and details close.
            private void navigateToNextNotification() {
                NotificationCenterView.DetailsShowMode mode = NotificationCenterView.DetailsShowMode.NAVIGATE_NEXT;
                int navigateToIndex = position;

                if (navigateToIndex == m_viewModel.getItems().size()) {
                    --navigateToIndex;
                    mode = NotificationCenterView.DetailsShowMode.NAVIGATE_PREVIOUS;
                }

                if (navigateToIndex < 0) {
                    closeDetailController(NotificationCenterView.DetailsDismissMode.NAVIGATE_TO_LIST);
                } else {
                    openDetails(m_viewModel, navigateToIndex, mode);
                }
            }
        });
    }

    /**
     * Looks the summary up by id in model data. If it is gone, a forced fetch runs instead.
     * Otherwise any open details are replaced, the system notification is removed, the badge drops
     * for unseen items, and a new details controller is pushed.
     */
    private void openDetails(final NotificationCenterViewModel model, final int position, final NotificationCenterView.DetailsShowMode showMode) {
        if (m_owner == null || m_view == null || m_host == null) {
            return;
        }

        final SummaryViewModel item = model.getItems().get(position);

        // Requires model data; it exists whenever a view model with items was built, because
        // reload asserts it.
        final NotificationSummary notification = Assume.notNull(m_model.getData()).get(item.getId());
        if (notification == null) {
            // This notification has been deleted (made invalid) remotely.
            reloadViewModelAndRefresh(Notifications.Freshness.ForceFetch);
            return;
        }

        if (isInDetailsScreen()) {
            // The dismiss mode is set before clearAll, so uninstallView keeps the details pane
            // open instead of animating back to the list.
            if (m_detailsViewPresenter != null) {
                m_detailsViewPresenter.setDismissMode(NotificationCenterView.DetailsDismissMode.KEEP_DETAILS_OPEN);
                m_detailsViewPresenter = null;
            }
            Assume.notNull(m_viewControllerSwitcher).clearAll();
        }

        // No push handling while details are shown; closeDetailController installs the handler
        // again.
        uninstallPushNotificationHandler();

        NotificationHandlerService.removeNotification(m_owner.getActivity(), notification.getId());

        // The status check runs before item.markAsRead below, so it still sees Unseen.
        if (notification.getStatus() == NotificationSummary.Status.Unseen) {
            m_badgeCountUpdater.decrementNotificationBadgeCount();
        }

        final DetailsController controller = DetailsControllerFactory.createController(m_model, notification, m_detailsListener, m_externalUriLauncher);
        m_detailsViewPresenter = new ViewPresenterImpl(showMode, Assume.notNull(m_view), position);
        m_detailsViewPresenter.setDismissMode(NotificationCenterView.DetailsDismissMode.NAVIGATE_TO_LIST);
        Assume.notNull(m_viewControllerSwitcher).addOnTop(controller, m_detailsViewPresenter);

        item.markAsRead();

        m_bottomBarController.hideBottomBar();
        // Ends disable navigation. Example: for 3 items, position 0 disables previous and position
        // 2 disables next.
        m_view.setPreviousNavigationEnable(position != 0);
        m_view.setNextNavigationEnable(position != model.getItems().size() - 1);
    }

    /**
     * Rebuilds the view model without any model call, and only when the data's size differs from
     * the item count. LoadCallback uses it after an unhandled exception. Unlike the other loaders,
     * it does not check m_writeInProgress.
     */
    private void loadViewModel() {
        final Notifications.Data data = m_model.getData();
        if (data == null || m_owner == null || m_view == null) {
            return;
        }

        if (data.size() == m_viewModel.getItems().size()) {
            return;
        }

        m_view.showLoadProgress();

        final CallbackFuture<NotificationCenterViewModel> future = reload(null);
        m_refreshCall.setCurrent(future, new LoadCallback(future));
    }

    /**
     * The only loader using m_loadCall; onStart calls it with CachedIfAvailable.
     */
    private void loadViewModel(final Notifications.Freshness freshness) {
        if (m_owner == null || m_view == null || m_writeInProgress) {
            return;
        }

        m_view.showLoadProgress();

        final CallbackFuture<NotificationCenterViewModel> future = reload(() -> m_model.refresh(freshness));
        m_loadCall.setCurrent(future, new LoadCallback(future));
    }

    /**
     * The common refresh path, used after back navigation, pulls, resumes and details outcomes; it
     * goes through m_refreshCall.
     */
    private void reloadViewModelAndRefresh(final Notifications.Freshness freshness) {
        if (m_owner == null || m_view == null || m_writeInProgress) {
            return;
        }

        m_view.showLoadProgress();

        final CallbackFuture<NotificationCenterViewModel> future = reload(() -> m_model.refresh(freshness));
        m_refreshCall.setCurrent(future, new LoadCallback(future));
    }

    /**
     * Refreshes for one notification id received by push, then rebuilds the list.
     */
    private void reloadViewModelAndRefresh(final long msbId, final long lsbId) {
        if (m_owner == null || m_view == null || m_writeInProgress) {
            return;
        }

        m_view.showLoadProgress();

        final CallbackFuture<NotificationCenterViewModel> future = reload(() -> m_model.refresh(msbId, lsbId));
        m_refreshCall.setCurrent(future, new LoadCallback(future));
    }

    private void reloadViewModelAndRefreshIfNeeded(Locator<Notification> pendingLocator, final boolean skipRefresh) {
        if (m_owner == null || m_view == null || m_writeInProgress) {
            return;
        }

        // LoadCallback.onSuccess reads this pending locator once and clears it.
        m_pendingLocator = pendingLocator;

        m_view.showLoadProgress();

        // skipRefresh is true when open already resolved the notification locally, so no fetch is
        // forced.
        final CallbackFuture<NotificationCenterViewModel> future = reload(() -> skipRefresh ? new ImmediateFuture<>() : m_model.refresh(Notifications.Freshness.FetchIfNeeded));
        m_refreshCall.setCurrent(future, new LoadCallback(future));
    }

    private void closeDetailController(NotificationCenterView.DetailsDismissMode dismissMode) {
        // The field is cleared before any work, so calls made during the teardown see no active
        // presenter.
        final ViewPresenterImpl detailsViewPresenter = m_detailsViewPresenter;
        m_detailsViewPresenter = null;
        // Does nothing on the list or when no presenter is recorded. The caller's dismiss mode is
        // KEEP_DETAILS_OPEN when another details view opens right after.
        if (isInDetailsScreen() && detailsViewPresenter != null) {
            installPushNotificationHandler();

            detailsViewPresenter.setDismissMode(dismissMode);
            Assume.notNull(m_viewControllerSwitcher).clearAll();
            m_bottomBarController.showBottomBar();

            if (m_view != null) {
                // Scrolls to and highlights the row that the details were opened from.
                m_view.scrollToPosition(detailsViewPresenter.m_activeDetailsIndex);
                m_view.highlight(detailsViewPresenter.m_activeDetailsIndex);
            }

            MetricsScreen.NOTIFICATIONS.report();
        }
    }

    /**
     * Deletion happens only after the user confirms with OK in the dialog; cancel does nothing.
     */
    private void askDeleteAll() {
        if (m_owner == null || m_host == null) {
            return;
        }

        final AlertDialog dialog = new AlertDialog.Builder(m_owner.getActivity())
                .setTitle(2131821781)
                .setMessage(R.string.notification_center_delete_all_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> {
                    MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.CLEAR_ALL_CONFIRM));
                    deleteAll();
                    dialog1.dismiss();
                })
                .create();

        m_host.showDialog(dialog);
    }

    /**
     * Runs after a successful list load with no details open. It marks unseen notifications as
     * seen but unread, then clears system notifications and sets the badge to 0.
     */
    private void clearUnseenNotificationIndicators() {
        if (m_owner == null) {
            return;
        }

        final CallbackFuture<Void> future = m_model.markUnseenAsSeenAndUnread();
        final Context context = m_owner.getActivity().getApplicationContext();

        m_markAsUnreadCall.setCurrent(future, new DefaultCallback<Void>(m_owner, future) {
            @Override
            public void onSuccess(Void value) {
                NotificationHandlerService.removeAllNotifications(context);
                m_badgeCountUpdater.setNotificationBadgeCount(0);
            }

            @Override
            public void onFailure(Throwable t) {
                // Nothing to do.
            }

            @Override
            public boolean onObjectNotFound() {
                // No longer in sync with the server, so force a refresh.
                reloadViewModelAndRefresh(Notifications.Freshness.ForceFetch);
                return true;
            }

            @Override
            public void clearProgress() {
                // Nothing to clear.
            }
        });
    }

    private void deleteAll() {
        // Same guards as doDelete, plus nothing happens when the model holds no notifications.
        if (m_owner == null || m_view == null || m_progress == null || m_writeInProgress) {
            return;
        }

        if (m_model.getData() == null || m_model.getData().size() == 0) {
            return;
        }

        // Unlike doDelete, only m_refreshCall is cancelled here.
        m_refreshCall.detachAndCancel();
        m_view.clearLoadProgress();

        NotificationHandlerService.removeAllNotifications(m_owner.getActivity());

        m_writeInProgress = true;
        m_progress.show(m_owner.getActivity().getString(R.string.button_text_deleting_ellipsis));

        // The queue task runs model.clearAll and then rebuilds the view model from what remains.
        final CallbackFuture<NotificationCenterViewModel> future = reload(m_model::clearAll);
        m_writeCall.setCurrent(future, new DefaultCallback<NotificationCenterViewModel>(m_owner, future) {
            @Override
            public void clearProgress() {
                m_writeInProgress = false;
                if (m_owner == null || m_view == null || m_progress == null) {
                    return;
                }

                m_progress.hide();
            }

            @Override
            public void onSuccess(NotificationCenterViewModel viewModel) {
                if (m_owner == null || m_view == null || m_progress == null || m_host == null) {
                    return;
                }

                m_viewModel = viewModel;
                m_view.setData(m_viewModel, false, 0);
                m_host.invalidateOptionsMenu();
            }
        });
    }

    private void installPushNotificationHandler() {
        // The service keeps one handler, so installing replaces any other, and uninstalling sets
        // it to null.
        NotificationHandlerService.setNotificationHandler(m_pushNotificationHandler);
    }

    private void uninstallPushNotificationHandler() {
        NotificationHandlerService.setNotificationHandler(null);
    }

    private void reportNotificationsLoadSucceeded() {
        // Both report methods record the result attribute before stopping the same trace.
        FirebaseReporter.INSTANCE.addAttribute(UILabel.NOTIFICATIONS_LOAD_UI_AVAILABLE, LoadResult.SUCCEEDED);
        FirebaseReporter.INSTANCE.stopTrace(UILabel.NOTIFICATIONS_LOAD_UI_AVAILABLE);
    }

    private void reportNotificationsLoadFailed() {
        FirebaseReporter.INSTANCE.addAttribute(UILabel.NOTIFICATIONS_LOAD_UI_AVAILABLE, LoadResult.FAILED);
        FirebaseReporter.INSTANCE.stopTrace(UILabel.NOTIFICATIONS_LOAD_UI_AVAILABLE);
    }

    /**
     * Reads the context, resources and filter on the calling thread before submitting, because
     * they are UI state. The queued task hands the model call's future to AsyncUtil.forwardCall,
     * then builds from m_model.getData(). A null reloader just rebuilds from current data, and
     * data must be non-null at that point.
     */
    private CallbackFuture<NotificationCenterViewModel> reload(final Callable<Future<?>> modelReloader) {
        final Context context = Assume.notNull(m_owner).getActivity();
        final Resources resources = context.getResources();
        final boolean filterByRequests = isFilterByRequestSelected();

        return m_buildViewModelQueue.submit(() -> {
            if (modelReloader != null) {
                AsyncUtil.forwardCall(modelReloader.call());
            }
            final Notifications.Data data = Assume.notNull(m_model.getData());
            final Collator collator = m_model.getSession().getCollator();
            return new NotificationCenterViewModel(data, resources, collator, filterByRequests);
        });
    }

    private Context getContext() {
        return m_owner != null ? m_owner.getActivity() : null;
    }

    private void showPopupMessage(CharSequence msg) {
        if (m_owner == null || m_owner.getActivity() == null) {
            return;
        }

        // Dismisses any earlier popup so at most one is shown.
        if (m_notificationPopup != null) {
            m_notificationPopup.dismiss();
        }

        m_notificationPopup = NotificationPopup.newInstance(m_owner.getActivity(), msg);
        m_notificationPopup.show(m_owner.getActivity());
    }

    private boolean isFilterByRequestSelected() {
        return m_selectedActionBarTab == 1;
    }

    /* Tab 0 shows all notifications, tab 1 shows requests. */
    private int saveSelectedNotificationCenterTab(int tab) {
        if (getContext() != null) {
            AppController.getInstance().getSharedPreferences().setSelectedNotificationCenterTab(tab);
        }
        return tab;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignore.
    }

    // Members

    private final PendingModelCall m_refreshCall;
    /**
     * The only slot with CancelOnReset; onStart's load goes through it.
     */
    private final PendingModelCall m_loadCall;
    /**
     * Holds the mark-unseen-as-seen call started after list loads.
     */
    private final PendingModelCall m_markAsUnreadCall;
    /**
     * Holds delete and delete-all calls, which both set m_writeInProgress.
     */
    private final PendingModelCall m_writeCall;
    private final BitmapCache m_bitmapCache;
    private final Dispatcher.Queue m_buildViewModelQueue;
    private final Notifications m_model;
    private final NewHomeTabController.BadgeCountUpdater m_badgeCountUpdater;
    private final NewHomeTabController.BottomBarController m_bottomBarController;
    private final ExternalUriLauncher m_externalUriLauncher;
    private CytefenActivity m_owner;
    private ViewControllerHost m_host;
    private ViewControllerSwitcherBase m_viewControllerSwitcher;
    private NotificationPopup m_notificationPopup;
    private NotificationCenterView m_view;
    private DelayedProgress m_progress;
    /**
     * Replaced as a whole after each successful load or write. Listeners compare the model passed
     * to them against this field by identity to drop stale events.
     */
    private NotificationCenterViewModel m_viewModel;
    /**
     * Presenter of the open details view; null while the list is shown.
     */
    private ViewPresenterImpl m_detailsViewPresenter;
    /**
     * True from the start of a delete or delete-all until its clearProgress runs; loads and
     * onStart/open check it.
     */
    private boolean m_writeInProgress;
    /**
     * Notification to open once the next load finishes; consumed and cleared there.
     */
    private Locator<Notification> m_pendingLocator;
    /**
     * 0 for all notifications, 1 for requests only.
     */
    private int m_selectedActionBarTab;
    private NewHomeActionBarButtons m_actionBarButtons;

    /**
     * Reloads for a pushed notification unless an item with msbId is already in the list. It is
     * installed only while the list is shown and the activity is resumed.
     */
    private final NotificationHandlerService.NotificationHandler m_pushNotificationHandler = new NotificationHandlerService.NotificationHandler() {
        @Override
        public void handleNotification(long msbId, long lsbId) {
            if (m_owner == null || m_view == null) {
                return;
            }

            // Already in the list? Ignore.
            if (m_viewModel.getItemById(msbId) != null) {
                return;
            }

            reloadViewModelAndRefresh(msbId, lsbId);
        }
    };

    /**
     * Finish, failure and not-found outcomes each return to the list and force a fetch, so the
     * list reflects server state. Deletes are routed to doDelete as swipe actions, so the next
     * item opens.
     */
    private final DetailsController.Listener m_detailsListener = new DetailsController.Listener() {
        @Override
        public void onNotificationNotFound(long id) {
            closeDetailController(NotificationCenterView.DetailsDismissMode.NAVIGATE_TO_LIST);

            // Sync in case we're out of date.
            reloadViewModelAndRefresh(Notifications.Freshness.ForceFetch);
        }

        @Override
        public void onNotificationFinish(final CharSequence successMessage) {
            // Navigate up to the notification list.
            closeDetailController(NotificationCenterView.DetailsDismissMode.NAVIGATE_TO_LIST);

            // Force a refresh so the notification list isn't stale.
            reloadViewModelAndRefresh(Notifications.Freshness.ForceFetch);

            // Display the success message to the user.
            if (successMessage != null) {
                showPopupMessage(successMessage);
            }
        }

        @Override
        public void onNotificationFailure() {
            // Navigate to the notification list.
            closeDetailController(NotificationCenterView.DetailsDismissMode.NAVIGATE_TO_LIST);

            // Force a refresh so the notification list can reflect the new state.
            reloadViewModelAndRefresh(Notifications.Freshness.ForceFetch);
        }

        @Override
        public void onDeleteNotification(NotificationSummary notification) {
            // Returns -1 when the id is not in the current list, for example when it is filtered
            // out; the delete is then ignored.
            final int position = m_viewModel.findNotificationInViewModel(notification.getId());
            if (position < 0) {
                return;
            }

            doDelete(m_viewModel, position, true);
        }
    };

    private final NotificationCenterView.Listener m_viewListener = new NotificationCenterView.Listener() {
        @Override
        public void onRefresh(Notifications.Freshness freshness) {
            reloadViewModelAndRefresh(freshness);
        }

        @Override
        public boolean canDelete() {
            // False during a write, so a second delete cannot start before the first one finishes.
            return m_owner != null && !m_writeInProgress;
        }

        @Override
        public void onDelete(final NotificationCenterViewModel model, final int position) {
            // List events arriving while details are open are ignored.
            if (isInDetailsScreen()) {
                // Ignore these - they come in after we've navigated.
                return;
            }

            doDelete(model, position, false);
        }

        @Override
        public void onClick(final NotificationCenterViewModel model, final int position) {
            if (isInDetailsScreen()) {
                // Ignore these - they come in after we've navigated.
                return;
            }

            // Clicks from a replaced view model are dropped, because the position may not match
            // the current list.
            if (model != m_viewModel) {
                return;
            }

            NotificationSummary.Status notificationStatus = m_viewModel.getItems().get(position).getStatus();
            // Read before openDetails marks the item read. Unread or Unseen report UNREAD; any
            // other status reports READ.
            Label labelAction = notificationStatus == NotificationSummary.Status.Unread || notificationStatus == NotificationSummary.Status.Unseen ? Label.UNREAD : Label.READ;
            MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.NOTIFICATION_PREVIEW_TAPPED, labelAction));

            openDetails(model, position, NotificationCenterView.DetailsShowMode.FROM_NOTIFICATION_LIST);
        }

        @Override
        public void onNavigatePreviousNotification(final NotificationCenterViewModel model) {
            if (model != m_viewModel || m_viewModel.getItems().isEmpty()) {
                return;
            }

            // Clamped to the list. Example: at index 0, previous gives clamp(-1, 0, size-1) = 0,
            // which reopens the same item; next at the last index likewise stays put.
            int position = Assume.notNull(m_detailsViewPresenter).m_activeDetailsIndex;
            position = MathUtil.clamp(position - 1, 0, m_viewModel.getItems().size() - 1);

            openDetails(model, position, NotificationCenterView.DetailsShowMode.NAVIGATE_PREVIOUS);
        }

        @Override
        public void onNavigateNextNotification(final NotificationCenterViewModel model) {
            if (model != m_viewModel || m_viewModel.getItems().isEmpty()) {
                return;
            }

            int position = Assume.notNull(m_detailsViewPresenter).m_activeDetailsIndex;
            position = MathUtil.clamp(position + 1, 0, m_viewModel.getItems().size() - 1);

            openDetails(model, position, NotificationCenterView.DetailsShowMode.NAVIGATE_NEXT);
        }

        @Override
        public void onNewNotificationIndicatorClick() {
            // Does nothing before the action bar buttons are built; otherwise it selects tab 0.
            if (m_actionBarButtons == null) {
                return;
            }

            m_actionBarButtons.setSelectedTab(0);
        }
    };

    /**
     * Lets the switcher show details inside NotificationCenterView. installView shows the details
     * view with the show mode. uninstallView redraws the source row and dismisses the details with
     * the current dismiss mode. m_activeDetailsIndex is the list position the details came from,
     * used for scrolling, highlighting and previous/next.
     */
    private static class ViewPresenterImpl implements ViewControllerSwitcherBase.ViewPresenter {
        ViewPresenterImpl(NotificationCenterView.DetailsShowMode showMode, NotificationCenterView parentView, int activeDetailsIndex) {
            m_showMode = showMode;
            // Defaults to returning to the list until setDismissMode changes it.
            m_dismissMode = NotificationCenterView.DetailsDismissMode.NAVIGATE_TO_LIST;
            m_parentView = parentView;
            m_activeDetailsIndex = activeDetailsIndex;
        }

        @Override
        public ViewGroup getParentViewGroup() {
            return m_parentView;
        }

        @Override
        public void installView(View toView, View fromView) {
            m_parentView.showDetails(toView, m_showMode);
        }

        @Override
        public void uninstallView(View toView, View fromView, ViewControllerSwitcherBase.UninstallViewListener listener) {
            m_parentView.updateItem(m_activeDetailsIndex);
            m_parentView.dismissDetails(m_dismissMode);
        }

        void setDismissMode(NotificationCenterView.DetailsDismissMode dismissMode) {
            m_dismissMode = dismissMode;
        }

        private final NotificationCenterView.DetailsShowMode m_showMode;
        private final NotificationCenterView m_parentView;
        private NotificationCenterView.DetailsDismissMode m_dismissMode;
        private final int m_activeDetailsIndex;
    }

    private final LifecycleObserver m_activityLifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onResume(LifecycleOwner owner) {
            // Only when the list is shown: refreshes and installs the push handler. With details
            // open, both are left for closeDetailController.
            if (Assume.notNull(m_viewControllerSwitcher).getController() == null) {
                reloadViewModelAndRefresh(Notifications.Freshness.FetchIfNeeded);
                installPushNotificationHandler();
            }
        }

        @Override
        public void onPause(LifecycleOwner owner) {
            // Removes the handler on pause, so pushes arriving while paused are not handled here.
            uninstallPushNotificationHandler();
        }
    };

    /**
     * Shared by every load path. It applies the new view model, reports new items, opens a pending
     * notification, and records the load result.
     */
    private final class LoadCallback extends DefaultCallback<NotificationCenterViewModel> {
        LoadCallback(CallbackFuture<? extends NotificationCenterViewModel> future) {
            super(m_owner, future);
        }

        @Override
        public void clearProgress() {
            // Clears the load spinner shown by the loader that started this call.
            if (m_owner == null || m_view == null) {
                return;
            }

            m_view.clearLoadProgress();
        }

        @Override
        public void onSuccess(NotificationCenterViewModel viewModel) {
            if (m_owner == null || m_view == null || m_host == null) {
                return;
            }

            // When the service is unavailable, the view shows its no-service state and m_viewModel
            // is not replaced.
            if (!m_model.isNotificationCenterAvailable()) {
                m_view.notifyNoService();
                return;
            }

            // The filter is applied again, because the tab may have changed after reload captured
            // it.
            viewModel.setFilterByRequests(isFilterByRequestSelected());

            // The diff is computed against the old model before it is replaced.
            final NotificationCenterViewModel.ViewModelDiff diff = viewModel.findDifference(m_viewModel);
            m_viewModel = viewModel;

            // Pending notification in navigation?
            int notificationPosition = -1;
            if (m_pendingLocator != null) {
                final Notification notification = SessionLocate.locate(m_model.getSession(), m_pendingLocator);
                m_pendingLocator = null;

                if (notification != null) {
                    final SummaryViewModel summaryViewModel = m_viewModel.getItemById(notification.getId());
                    // If the requests tab is selected but the pending notification is not a
                    // request, the controller switches to tab 0 so the notification can be found
                    // in the list.
                    if (isFilterByRequestSelected() && summaryViewModel != null && summaryViewModel.getSummary().m_tab != NotificationSummary.Tab.Request) {
                        m_selectedActionBarTab = saveSelectedNotificationCenterTab(0);
                        m_viewModel.setFilterByRequests(false);
                    }

                    notificationPosition = m_viewModel.findNotificationInViewModel(notification);
                }
            }

            if (diff != null) {
                // Example: 2 new requests and 3 new others give newCount 5, with newFilterCount 2
                // on the requests tab. On that tab at the top, the banner shows 3 (new items
                // hidden by the filter). Scrolled down, it shows 5. On tab 0 the banner shows only
                // when scrolled down.
                final int newCount = diff.getRequestsNewItemsCount() + diff.getNonRequestsNewItemsCount();
                final int newFilterCount = isFilterByRequestSelected() ? diff.getRequestsNewItemsCount() : newCount;

                m_view.setData(m_viewModel, newCount > 0, newFilterCount);

                if (isFilterByRequestSelected()) {
                    if (m_view.isPositionOnTop()) {
                        if (diff.getNonRequestsNewItemsCount() > 0) {
                            m_view.showNewItemsAvailable(diff.getNonRequestsNewItemsCount());
                        }
                    } else {
                        if (newCount > 0) {
                            m_view.showNewItemsAvailable(newCount);
                        }
                    }
                } else {
                    if (!m_view.isPositionOnTop() && newCount > 0) {
                        m_view.showNewItemsAvailable(newCount);
                    }
                }
            } else {
                m_view.setData(m_viewModel, false, 0);
            }

            // A found pending notification replaces any open details. Otherwise, on the list,
            // unseen indicators are cleared.
            if (notificationPosition >= 0) {
                closeDetailController(NotificationCenterView.DetailsDismissMode.KEEP_DETAILS_OPEN);
                m_viewListener.onClick(m_viewModel, notificationPosition);
            } else if (Assume.notNull(m_viewControllerSwitcher).getController() == null) {
                clearUnseenNotificationIndicators();
            }

            m_host.invalidateOptionsMenu();

            reportNotificationsLoadSucceeded();
        }

        @Override
        public boolean onObjectNotFound() {
            // Returns false when the view is gone, leaving the error unhandled.
            if (m_view == null) {
                return false;
            }

            reportNotificationsLoadFailed();
            m_view.notifyNoService();
            return true;
        }

        @Override
        public void onUnhandledException(Throwable t) {
            if (t == null || m_view == null || m_owner == null) {
                return;
            }

            reportNotificationsLoadFailed();
            // The error alert runs the callback afterwards; only CallException codes 4001 and 4000
            // switch the view to no-service.
            m_owner.errorAlert(getErrorMessage(t), () -> {
                if (t instanceof CallException) {
                    final int apiErrorCode = ((CallException) t).getErrorCode();
                    if (apiErrorCode == 4001 || apiErrorCode == 4000) {
                        m_view.notifyNoService();
                    }
                }
            });

            // After an error, rebuilds from cached data if its size differs from the list.
            loadViewModel();
        }
    }

    /**
     * Does nothing unless the activity is a SessionActivity, which is also passed as the coroutine
     * scope. Success shows a popup and reports the grant metric; failure is ignored.
     */
    public void handleLicenseRequest(Long requestSourceUserId) {
        if (m_owner == null) {
            return;
        }

        final Activity activity = m_owner.getActivity();
        if (activity instanceof SessionActivity) {
            final SessionActivity sessionActivity = (SessionActivity) activity;

            LicenseRequestUtil.requestLicense(requestSourceUserId, sessionActivity, (CoroutineScope) activity, new ResultListener() {
                @Override
                public void onSuccess() {
                    showPopupMessage(activity.getString(R.string.notification_join_request_success));
                    MetricsEvents.makeUIAction(Action.NOTIFICATION_LICENSE_OR_JOIN_EMAIL_GRANT).report();
                }

                @Override
                public void onFailure(Throwable throwable) { }
            });
        }
    }
}
