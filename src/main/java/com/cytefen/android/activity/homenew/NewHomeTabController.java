/*
 * Hosts the new home screen: a bottom navigation bar whose tab taps, together with the
 * package-level navigateTo methods, swap one active child controller into a shared container view.
 * Every swap goes through navigate, which manages the OPEN_FROM_HOME timing, removes the top child
 * stacked on the switcher, saves and destroys the old controller in exitController, and then
 * creates, restores, starts and opens the new one in enterController before storing the tab number
 * in shared preferences. That stored number (1 home, 2 recents, 3 favorites, 4 search, 5
 * notifications) is read in onCreate and turned back into a menu id in onStart. Back presses and
 * action bar updates go first to a child stacked on the switcher, then to the active controller,
 * and the session's unseen notification count is mirrored into the notification tab badge and a
 * cached preference. The expected order is onCreate, then createView, then onStart; until
 * activity, host and container are all set, enterController does nothing.
 */
package com.cytefen.android.activity.homenew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.SharedPreferencesManager;
import com.cytefen.android.framework.util.ExternalUriLauncher;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.activity.homenew.home.NewHomeBaseController;
import com.cytefen.android.activity.homenew.home.NewHomeFavoritesController;
import com.cytefen.android.activity.homenew.home.NewHomeListController;
import com.cytefen.android.activity.homenew.home.NewHomeRecentsController;
import com.cytefen.android.activity.homenew.home.viewmodel.ViewModelFilter;
import com.cytefen.android.activity.homenew.notifications.NotificationCenterController;
import com.cytefen.android.activity.homenew.search.SearchController;
import com.cytefen.android.activity.send.LicenseRequestControllerKt;
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.TimingName;
import com.cytefen.android.metrics.firebase.AccessPoint;
import com.cytefen.android.metrics.firebase.FirebaseReporter;
import com.cytefen.android.metrics.firebase.UILabel;
import com.cytefen.android.model.HomeDisplayItem;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.Session;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.legacymvc.PersistentViewController;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras;
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenuDelegate;
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissionsDelegate;
import com.cytefen.android.util.Assume;
import com.cytefen.android.widgets.bar.BottomNavigationBar;
import com.cytefen.android.widgets.bar.MenuItemImpl;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

/**
 * This is the view that is presented when New Home is enabled for the user. It can be thought of as this replacement
 * for Home.
 */
public final class NewHomeTabController implements
        ViewController,
        ViewControllerWithMenuDelegate,
        ViewControllerWithExtras,
        PersistentViewController,
        ViewControllerWithPermissionsDelegate {

    /**
     * Supplies notifications and timings, and is passed to every child controller constructed
     * here.
     */
    private final Session m_session;

    /**
     * In-memory state bundles of left controllers keyed by persistence id; exitController writes
     * them and enterController reads them when no pending restore state exists, so returning to a
     * tab within the session brings back its state.
     */
    private final Map<String, Bundle> m_savedControllerStates;

    /**
     * Set in onCreate; while null, getContext returns null and enterController skips all setup.
     */
    private CytefenActivity m_activity;
    private ViewControllerHost m_host;
    /**
     * Set in createView; each entered controller's view replaces the previous one here.
     */
    private ViewGroup m_container;
    private final String m_persistentId;
    /**
     * Notification tab item cast to MenuItemImpl for badge access; null until createView, which is
     * why the badge callbacks check it.
     */
    private MenuItemImpl m_notificationTabMenu;

    /**
     * State handed over in onRestoreInstanceState; the next persistent controller entered reads it
     * and clears it, so it is applied at most once.
     */
    private Bundle m_stateToRestore;

    /**
     * Controller of the current tab; null until the first navigate, and set by navigate even when
     * enterController returns early.
     */
    private ViewController m_activeController;
    /**
     * Created in onCreate; holds child controllers stacked over the active tab via
     * installChildController.
     */
    private ViewControllerSwitcherBase m_viewControllerSwitcher;
    /**
     * False until the first enterController, so the very first controller entered does not report
     * a metrics screen there.
     */
    private boolean m_initialNavigationDone;

    private BottomNavigationBar m_bottomNavigationBar;
    /**
     * Stored tab number, mapped to a menu id in onStart and produced by getTabIdByController; 1
     * means home and is the fallback.
     */
    private int m_savedTabId = 1;

    private final HomeRefresher m_homeRefresher;
    /**
     * Handed to child controllers so they can send the user to the home tab for a locator or start
     * the license workflow.
     */
    private final TabChangeLocator m_tabChangeLocator;
    private final ExternalUriLauncher m_externalUriLauncher;

    /**
     * Starts a load trace only when the tapped tab's controller is not already active, then
     * switches tabs; it returns true for every item id, including ids matched by no case.
     */
    private final BottomNavigationBar.OnNavigationItemSelectedListener m_tabChangeListener = menuItem -> {
        startLoadMetricForMenuTap(menuItem);
        switch (menuItem.getItemId()) {
            case R.id.menu_home:
                switchToHome(null, null);
                break;
            case R.id.menu_recents:
                switchToRecents();
                break;
            case R.id.menu_favorites:
                switchToFavorites();
                break;
            case R.id.menu_notifications:
                switchToNotifications(null);
                break;
            case R.id.menu_search:
                switchToSearch();
                break;
        }
        return true;
    };

    /**
     * Only stores collaborators; activity, host and views arrive later through onCreate and
     * createView.
     */
    NewHomeTabController(Session session, String persistentId, HomeRefresher homeRefresher,
                         ExternalUriLauncher externalUriLauncher) {
        m_session = session;
        m_persistentId = persistentId;
        m_homeRefresher = homeRefresher;
        m_savedControllerStates = new HashMap<>();
        m_tabChangeLocator = new TabChangeLocator() {
            @Override
            public void switchTabForLocator(Locator<? extends HomeDisplayItem> locator, Bundle extras) {
                // Moves the bar to home and opens the locator there, reusing an active home list
                // if one exists.
                navigateToHome(locator, extras);
            }

            @Override
            public boolean onLicenseRequest() {
                // Returns false without starting anything when the session's user does not
                // qualify, so the caller can take its own path.
                if (!LicenseRequestControllerKt.shouldStartLicenseRequestWorkflowForUser(m_session)) {
                    return false;
                }

                // Depends on m_activity, so this works only after onCreate.
                LicenseRequestControllerKt.startLicenseRequiredActivityWorkflow(m_activity, Label.CREATE_SHEET);

                return true;
            }
        };
        m_externalUriLauncher = externalUriLauncher;
    }

    /**
     * This controller can hold a child controller on a stack, on top of existing controllers. In this case
     * it will manage transitions and state of the children.
     *
     * Caller is responsible for the tear down of the current head of the stack.
     */
    private Unit installChildController(ViewController newController) {
        // The child is presented in the same container as the tab controllers, over the active
        // one; the caller must remove any current top first.
        m_viewControllerSwitcher.addOnTop(newController,
                new ViewControllerSwitcherBase.RegenerativeViewPresenter(m_container));
        return Unit.INSTANCE;
    }

    /**
     * Tear down a controller installed with installChildController.
     *
     * Will tear down the current head and and make the previous current.
     */
    private Unit uninstallChildController() {
        // Removes only the top child; children below it stay stacked.
        m_viewControllerSwitcher.removeTop();
        return Unit.INSTANCE;
    }

    @Override
    public void onCreate(CytefenActivity activity, ViewControllerHost host) {
        m_activity = activity;
        m_host = host;

        // Preferences are fetched once and captured by the listener below.
        final SharedPreferencesManager preferences = AppController.getInstance().getSharedPreferences();

        // On each unseen count change the badge updates unless the notification center is active
        // and reports it cannot show a count; the count is cached in preferences in either case.
        m_session.getNotifications().setUnseenCountChangedListener(() -> {
            if (m_notificationTabMenu != null && shouldDisplayNotificationBadge()) {
                m_notificationTabMenu.setBadgeCount(m_session.getNotifications().getUnseenCount());
            }
            preferences.setNotificationBadgeCount(m_session.getNotifications().getUnseenCount());
        });

        // Seeds the session's unseen count from the last cached value, which the listener above
        // keeps current.
        final int cachedBadgeCount = preferences.getNotificationBadgeCount();
        m_session.getNotifications().initUnseenCount(cachedBadgeCount);
        // Falls back to 1, the home tab, when nothing is stored.
        m_savedTabId = preferences.getSelectedHomeTabId(1);

        // The menu callbacks use the switcher without a null check, so they rely on onCreate
        // having run.
        m_viewControllerSwitcher = new ViewControllerSwitcherBase(activity, host);
    }

    @Override
    public void onDestroy(boolean isChangingConfigurations) {
        // Stacked children are cleared first, then the listener is detached so the session's
        // notifications stop calling back into this controller.
        if (m_viewControllerSwitcher != null) {
            m_viewControllerSwitcher.clearAll();
        }
        m_session.getNotifications().setUnseenCountChangedListener(null);
        // The active controller is destroyed with the caller's flag, but unlike exitController its
        // state is not saved to m_savedControllerStates.
        if (m_activeController != null) {
            m_activeController.onDestroy(isChangingConfigurations);
        }
    }

    @Override
    public View createView(ViewGroup parent) {
        // Inflated with attachToRoot false; the caller adds the returned view to the parent.
        final View rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.new_home_tab_controller,
                parent,
                false);
        Assume.notNull(rootView);

        m_container = rootView.findViewById(R.id.container);

        m_bottomNavigationBar = rootView.findViewById(R.id.bottom_navigation_bar);
        Assume.notNull(m_bottomNavigationBar);

        // The notification item must exist and be a MenuItemImpl, since the cast below would fail
        // otherwise.
        final MenuItem notificationItem = m_bottomNavigationBar.getMenu().findItem(R.id.menu_notifications);
        Assume.notNull(notificationItem);
        m_notificationTabMenu = (MenuItemImpl) notificationItem;
        // Badge starts from the session's current unseen count, which onCreate seeded from
        // preferences.
        m_notificationTabMenu.setBadgeCount(m_session.getNotifications().getUnseenCount());
        // Listener attached after the badge is set up; setUpNavBar later detaches and reattaches
        // this same listener.
        m_bottomNavigationBar.setOnNavigationItemSelectedListener(m_tabChangeListener);

        return rootView;
    }

    @Override
    public void onStart() {
        int currentTabId;
        // Maps the stored tab number to a menu id, e.g. 4 gives menu_search; any unknown number
        // falls back to menu_home. Unlike setUpNavBar, the tab listener stays attached while
        // setCurrent runs here.
        switch (m_savedTabId) {
            case 2:
                currentTabId = R.id.menu_recents;
                break;
            case 3:
                currentTabId = R.id.menu_favorites;
                break;
            case 4:
                currentTabId = R.id.menu_search;
                break;
            case 5:
                currentTabId = R.id.menu_notifications;
                break;
            default:
                currentTabId = R.id.menu_home;
        }
        Assume.notNull(m_bottomNavigationBar);
        m_bottomNavigationBar.setCurrent(currentTabId);
    }

    @Override
    public void reportMetricsScreen() {
        // Delegates to the active controller; nothing is reported when no tab has been entered.
        if (m_activeController != null) {
            m_activeController.reportMetricsScreen();
        }
    }

    @Override
    public String getPersistenceId() {
        return m_persistentId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the active controller's state goes into outState, keyed by its persistence id;
        // states of tabs left earlier stay in m_savedControllerStates only.
        if (m_activeController != null && m_activeController instanceof PersistentViewController) {
            PersistentViewController persistentController = (PersistentViewController) m_activeController;
            Bundle bundle = new Bundle();
            persistentController.onSaveInstanceState(bundle);
            outState.putBundle(persistentController.getPersistenceId(), bundle);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Not applied here; held until the next persistent controller is entered.
        m_stateToRestore = savedInstanceState;
    }

    @Override
    public boolean onBackPressed() {
        // When a child is stacked the back press is always consumed: the child handles it first,
        // and if it declines, the child is removed. Otherwise the active controller decides, and
        // false is returned when there is none.
        if (m_viewControllerSwitcher != null && m_viewControllerSwitcher.getController() != null) {
            if (!m_viewControllerSwitcher.onBackPressed()) {
                uninstallChildController();
            }
            return true;
        }

        return m_activeController != null && m_activeController.onBackPressed();
    }

    @Override
    public ActionBarState onActionBarUpdate() {
        // A stacked child's action bar wins over the active controller's; null when neither
        // exists.
        if (m_viewControllerSwitcher != null && m_viewControllerSwitcher.getController() != null) {
            return m_viewControllerSwitcher.onActionBarUpdate();
        }
        if (m_activeController != null) {
            return m_activeController.onActionBarUpdate();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the active tab controller, not to a stacked child.
        if (m_activeController != null) {
            m_activeController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public ViewController getController() {
        return m_activeController;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stacked child gets the menu first; if absent or it declines, the interface default runs.
        if (m_viewControllerSwitcher.getController() != null && m_viewControllerSwitcher.onCreateOptionsMenu(menu)) {
            return true;
        }
        return ViewControllerWithMenuDelegate.super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (m_viewControllerSwitcher.getController() != null && m_viewControllerSwitcher.onPrepareOptionsMenu(menu)) {
            return true;
        }
        return ViewControllerWithMenuDelegate.super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (m_viewControllerSwitcher.getController() != null && m_viewControllerSwitcher.onOptionsItemSelected(item)) {
            return true;
        }
        return ViewControllerWithMenuDelegate.super.onOptionsItemSelected(item);
    }

    /**
     * Navigate to a specific tab, such as when handling a push
     */
    void navigateToHome(Locator<? extends HomeDisplayItem> locator, Bundle extras) {
        // The bar is moved to home without running the tab listener, then switchToHome reuses or
        // creates the home list.
        setUpNavBar(R.id.menu_home, View.VISIBLE);
        switchToHome(locator, extras);
    }

    /**
     * Given a filter, navigates to the Home Screen and applies the filter
     */
    void navigateToHomeForFilter(ViewModelFilter filter, boolean showWorkspacesOnNavigate) {
        // Always builds a fresh home list, even if one is active; navigate saves and destroys the
        // old one first.
        setUpNavBar(R.id.menu_home, View.VISIBLE);

        // Always create a new HomeListController when filtering is applied
        final NewHomeListController homeListController = new NewHomeListController(m_session, "home", m_homeRefresher,
                null, m_tabChangeLocator);
        // After this call m_activeController is the new list, so switchToHome below reopens it
        // with open(null, null) instead of creating another.
        navigate(homeListController, null);

        if (showWorkspacesOnNavigate) {
            homeListController.navigateToWorkspaces();
        } else {
            switchToHome(null, null);
        }

        // Filter is applied last, after the workspace or home view has been chosen; a null filter
        // leaves the current one.
        if (filter != null) {
            homeListController.updateFilter(filter);
        }
    }

    /**
     * Navigates to the Home Screen for creating a new item
     */
    void navigateToHomeForNewItem() {
        // Like navigateToHomeForFilter, a fresh home list replaces any active one.
        setUpNavBar(R.id.menu_home, View.VISIBLE);

        final NewHomeListController homeListController = new NewHomeListController(m_session, "home", m_homeRefresher,
                null, m_tabChangeLocator);
        navigate(homeListController, null);

        // Open up the Create Bottom Sheet Dialog
        homeListController.createSheet();
    }

    /**
     * Navigate to a notification specified by given locator.
     */
    void navigateToNotification(Locator<Notification> locator) {
        // The load trace is tagged with the push notification access point before switching tabs.
        FirebaseReporter.INSTANCE.startTrace(UILabel.NOTIFICATIONS_LOAD_UI_AVAILABLE);
        FirebaseReporter.INSTANCE.addAttribute(UILabel.NOTIFICATIONS_LOAD_UI_AVAILABLE, AccessPoint.PUSH_NOTIFICATION);

        setUpNavBar(R.id.menu_notifications, View.VISIBLE);
        // The locator becomes the item opened in the notification center, whether that controller
        // is reused or new.
        switchToNotifications(locator);
    }

    /**
     * Navigate to the notification center and do not open any alerts. Then handle the license request as
     * specified by licenseUserId.
     */
    void navigateToNotificationCenterForLicenseGrant(Long licenseUserId) {
        // Same trace setup as navigateToNotification, but no alert is opened.
        FirebaseReporter.INSTANCE.startTrace(UILabel.NOTIFICATIONS_LOAD_UI_AVAILABLE);
        FirebaseReporter.INSTANCE.addAttribute(UILabel.NOTIFICATIONS_LOAD_UI_AVAILABLE, AccessPoint.PUSH_NOTIFICATION);

        setUpNavBar(R.id.menu_notifications, View.VISIBLE);
        switchToNotifications(null);
        // After switchToNotifications the active controller is a notification center, reused or
        // newly created, so the license request is handed to it.
        if (m_activeController instanceof NotificationCenterController) {
            ((NotificationCenterController) m_activeController).handleLicenseRequest(licenseUserId);
        }
    }

    /**
     * Navigate to the Recents tab
     */
    void navigateToRecents() {
        // Filters are reset after switching, so the reset applies to the recents controller now
        // active.
        setUpNavBar(R.id.menu_recents, View.VISIBLE);
        switchToRecents();

        cleanFilters();
    }

    /**
     * Navigate to the Favorites tab
     */
    void navigateToFavorites() {
        setUpNavBar(R.id.menu_favorites, View.VISIBLE);
        switchToFavorites();

        cleanFilters();
    }

    /**
     * Navigate to the Search tab
     */
    void navigateToSearch() {
        // Here cleanFilters runs before the switch, so it resets the filter of the controller
        // being left, not of search.
        setUpNavBar(R.id.menu_search, View.VISIBLE);
        cleanFilters();
        switchToSearch();
    }

    /**
     * Clean filters by applying default options
     */
    void cleanFilters() {
        // Only NewHomeBaseController subclasses take a filter; for any other active controller
        // this does nothing.
        if (m_activeController instanceof NewHomeBaseController) {
            ViewModelFilter defaultFilter = new ViewModelFilter(0);
            ((NewHomeBaseController) m_activeController).updateFilter(defaultFilter);
        }
    }

    /**
     * Set up the navigation bar for the app
     */
    private void setUpNavBar(int menuId, int visibility) {
        // Requires createView to have run.
        Assume.notNull(m_bottomNavigationBar);
        // The tab listener is detached while the current item changes, so highlighting the tab
        // does not start a trace or a second switch; the caller switches itself.
        m_bottomNavigationBar.setOnNavigationItemSelectedListener(null);
        m_bottomNavigationBar.setCurrent(menuId);
        m_bottomNavigationBar.setOnNavigationItemSelectedListener(m_tabChangeListener);
        m_bottomNavigationBar.setVisibility(visibility);
    }

    /**
     * Show the Home View
     */
    private void switchToHome(Locator<? extends HomeDisplayItem> locator, Bundle extras) {
        // An active home list is reopened with the locator instead of being replaced, so its state
        // stays in place.
        if (m_activeController instanceof NewHomeListController) {
            // Do not create a new instance if HomeListController is already in view
            ((NewHomeListController) m_activeController).open(locator, extras);
        } else {
            NewHomeListController homeListController = new NewHomeListController(m_session, "home", m_homeRefresher,
                    null, m_tabChangeLocator);
            // The locator is the opened item and extras the Bundle passed to open.
            navigate(homeListController, locator, extras);
        }
    }

    /**
     * Sets the View to Recents
     */
    private void switchToRecents() {
        // An active recents controller is reopened with no item rather than rebuilt.
        if (m_activeController instanceof NewHomeRecentsController) {
            // Do not create a new instance if RecentsController is in view
            ((NewHomeRecentsController) m_activeController).open(null, null);
        } else {
            navigate(new NewHomeRecentsController(m_session, "recents", m_homeRefresher, m_tabChangeLocator), null);
        }
    }

    /**
     * Switch the Bottom Navigation Menu to Favorites Tab
     */
    private void switchToFavorites() {
        // An active favorites controller is reopened with no item rather than rebuilt.
        if (m_activeController instanceof NewHomeFavoritesController) {
            // Do not create a new instance if FavoritesController is running
            ((NewHomeFavoritesController) m_activeController).open(null, null);
        } else {
            navigate(new NewHomeFavoritesController(m_session, "favorites", m_homeRefresher, null, m_tabChangeLocator),
                    null);
        }
    }

    private boolean shouldDisplayNotificationBadge() {
        // The badge is suppressed only when the notification center is active and reports it
        // cannot show a count; otherwise it is always shown.
        if (m_activeController instanceof NotificationCenterController) {
            return ((NotificationCenterController) m_activeController).canDisplayBadgeCount();
        }
        return true;
    }

    /**
     * Switch the Bottom Navigation Menu to Notifications Tab
     */
    private void switchToNotifications(Locator<Notification> locator) {
        // An active notification center is reopened with the locator rather than rebuilt.
        if (m_activeController instanceof NotificationCenterController) {
            ((NotificationCenterController) m_activeController).open(locator, null);
        } else {
            Assume.notNull(m_bottomNavigationBar);
            // Display metrics are read from the bar's resources and passed to the new controller.
            DisplayMetrics metrics = m_bottomNavigationBar.getResources().getDisplayMetrics();
            final NotificationCenterController notificationCenterController = new NotificationCenterController(
                    m_session,
                    m_session.getNotifications(),
                    metrics,
                    new BadgeCountUpdater() {
                        @Override
                        public void setNotificationBadgeCount(int count) {
                            // Sets the badge directly; ignored before createView.
                            if (m_notificationTabMenu != null) {
                                m_notificationTabMenu.setBadgeCount(count);
                            }
                        }

                        @Override
                        public void decrementNotificationBadgeCount() {
                            if (m_notificationTabMenu != null) {
                                // Decrement clamps at zero: a badge of 3 becomes 2, a badge of 0
                                // stays 0.
                                final int updatedCount =
                                        m_notificationTabMenu.getBadgeCount() > 0
                                        ? m_notificationTabMenu.getBadgeCount() - 1 : 0;
                                m_notificationTabMenu.setBadgeCount(updatedCount);
                            }
                        }
                    },
                    createBottomBarController(),
                    m_externalUriLauncher);
            // The locator becomes the item passed to open in enterController.
            navigate(notificationCenterController, locator);
        }
    }

    /**
     * Show the Search View
     */
    private void switchToSearch() {
        // Search is never reopened when already active; unlike the other tabs, no open call is
        // made.
        if (!(m_activeController instanceof SearchController)) {
            navigate(new SearchController(m_session, "search", createBottomBarController()), null);
        }
    }

    private BottomBarController createBottomBarController() {
        // Each call returns a new object, but every one acts on the same m_bottomNavigationBar.
        return new BottomBarController() {
            @Override
            public void hideBottomBar() {
                Assume.notNull(m_bottomNavigationBar);
                // GONE removes the bar from layout, not just from sight.
                m_bottomNavigationBar.setVisibility(View.GONE);
            }

            @Override
            public void showBottomBar() {
                Assume.notNull(m_bottomNavigationBar);
                m_bottomNavigationBar.setVisibility(View.VISIBLE);
            }
        };
    }

    private <T> void navigate(final ViewController controller, final T extras) {
        // Overload with no Bundle extras.
        navigate(controller, extras, null);
    }

    private <T> void navigate(final ViewController controller, final T extras, final Bundle extras2) {
        // Entering the notification center cancels OPEN_FROM_HOME; any other controller restarts
        // it only when it is not already running, so an ongoing timing keeps its original start.
        if (controller instanceof NotificationCenterController) {
            m_session.getTimings().cancelTiming(TimingName.OPEN_FROM_HOME);
        } else {
            if (!m_session.getTimings().isRunning(TimingName.OPEN_FROM_HOME)) {
                m_session.getTimings().restartTiming(TimingName.OPEN_FROM_HOME);
            }
        }

        // The top stacked child is removed so the new tab is not covered by it.
        if (m_viewControllerSwitcher != null && m_viewControllerSwitcher.getController() != null) {
            uninstallChildController();
        }

        // Order matters: the old controller is saved and destroyed, then replaced, entered, and
        // its tab number stored. m_activeController changes even if enterController returns early.
        exitController(m_activeController);
        m_activeController = controller;
        enterController(controller, extras, extras2);
        saveCurrentTab(controller);
    }

    /**
     * Assign {@link com.cytefen.android.mvc.ViewController} given to the workspace, restore saved state if exists
     */
    private <T> void enterController(ViewController controller, T item, Bundle extras) {
        // Before onCreate and createView the controller becomes active but is not created, started
        // or opened.
        if (m_activity == null || m_host == null || m_container == null) {
            return;
        }

        controller.onCreate(m_activity, m_host);
        final View contentView = controller.createView(m_container);

        // The container shows only the new controller's view.
        m_container.removeAllViews();
        m_container.addView(contentView);

        if (controller instanceof PersistentViewController) {
            final PersistentViewController persistent = (PersistentViewController) controller;

            Bundle bundle;
            // Pending restore state takes priority over in-memory state and is cleared after the
            // first persistent controller reads it, whether or not it held a bundle for that id.
            if (m_stateToRestore != null) {
                bundle = m_stateToRestore.getBundle(persistent.getPersistenceId());
                m_stateToRestore = null;
            } else {
                bundle = m_savedControllerStates.get(persistent.getPersistenceId());
            }

            // With no saved bundle the controller starts fresh.
            if (bundle != null) {
                persistent.onRestoreInstanceState(bundle);
            }
        }
        // onStart runs after state restore, so the controller starts with restored values.
        controller.onStart();

        // The first entered controller skips reportMetricsScreen; every later one reports.
        if (m_initialNavigationDone) {
            controller.reportMetricsScreen();
        } else {
            m_initialNavigationDone = true;
        }

        // Opened last, after create, restore and start, with the navigate item and Bundle.
        if (controller instanceof HomeTabViewController) {
            // noinspection unchecked
            ((HomeTabViewController) controller).open(item, extras);
        }

        // Menus and action bar are rebuilt for the new controller.
        m_host.invalidateOptionsMenu();
        m_host.invalidateActionBar();
    }

    /**
     * Stops current {@link com.cytefen.android.mvc.ViewController} and saves it's state
     */
    private void exitController(ViewController controller) {
        if (controller != null) {
            // State is stored in memory under the persistence id, replacing any earlier bundle for
            // that id, before the controller is destroyed.
            if (controller instanceof PersistentViewController) {
                final PersistentViewController persistent = (PersistentViewController) controller;
                final Bundle bundle = new Bundle();
                persistent.onSaveInstanceState(bundle);
                m_savedControllerStates.put(persistent.getPersistenceId(), bundle);
            }
            // Destroyed with false, since leaving a tab is not a configuration change.
            controller.onDestroy(false);
        }
    }

    /**
     * Updates the Shared Preference to the new tab selected
     */
    private void saveCurrentTab(ViewController controller) {
        final Context context = getContext();
        // No context exists before onCreate, so nothing is stored then.
        if (context == null) {
            return; // nothing to store
        }

        final SharedPreferencesManager preferences = AppController.getInstance().getSharedPreferences();
        // The stored number is what onCreate reads back and onStart turns into a menu id.
        preferences.setSelectedHomeTabId(getTabIdByController(controller));
    }

    /**
     * Given the controller being loaded, map the view controller to the Menu Item
     */
    private int getTabIdByController(ViewController controller) {
        // Inverse of the switch in onStart; both must use the same numbers. Home list and any
        // unlisted controller map to 1.
        if (controller instanceof NewHomeRecentsController) {
            return 2;
        } else if (controller instanceof NewHomeFavoritesController) {
            return 3;
        } else if (controller instanceof NotificationCenterController) {
            return 5;
        } else if (controller instanceof SearchController) {
            return 4;
        }
        return 1;
    }

    /**
     * Given a MenuItem clicked, reports the corresponding load metric to Firebase
     */
    private void startLoadMetricForMenuTap(final MenuItem item) {
        // Each case starts a trace only when the tab's controller is not already active, so
        // tapping the current tab starts none.
        switch (item.getItemId()) {
            case R.id.menu_home:
                if (!(m_activeController instanceof NewHomeListController)) {
                    FirebaseReporter.INSTANCE.startTrace(UILabel.HOME_LOAD_UI_AVAILABLE);
                }
                return;
            case R.id.menu_recents:
                if (!(m_activeController instanceof NewHomeRecentsController)) {
                    FirebaseReporter.INSTANCE.startTrace(UILabel.RECENTS_LOAD_UI_AVAILABLE);
                }
                return;
            case R.id.menu_favorites:
                if (!(m_activeController instanceof NewHomeFavoritesController)) {
                    FirebaseReporter.INSTANCE.startTrace(UILabel.FAVORITES_LOAD_UI_AVAILABLE);
                }
                return;
            case R.id.menu_notifications:
                if (!(m_activeController instanceof NotificationCenterController)) {
                    FirebaseReporter.INSTANCE.startTrace(UILabel.NOTIFICATIONS_LOAD_UI_AVAILABLE);
                    // Tab taps tag the notifications trace with the nav bar access point, unlike
                    // push navigation.
                    FirebaseReporter.INSTANCE.addAttribute(UILabel.NOTIFICATIONS_LOAD_UI_AVAILABLE, AccessPoint.NAV_BAR);
                }
                return;
            case R.id.menu_search:
                if (!(m_activeController instanceof SearchController)) {
                    FirebaseReporter.INSTANCE.startTrace(UILabel.SEARCH_LOAD_UI_AVAILABLE);
                }
        }
    }

    private Context getContext() {
        // Null before onCreate.
        return m_activity != null ? m_activity.getActivity() : null;
    }

    /**
     * Update the badge count reflected on a tab
     */
    public interface BadgeCountUpdater {
        /**
         * Set the badgecount to be next count.
         *
         */
        void setNotificationBadgeCount(int nextCount);

        /**
         * Decrement the currently set badge count
         */
        void decrementNotificationBadgeCount();
    }

    /**
     * Lets child controllers hide or show the bottom navigation bar.
     */
    public interface BottomBarController {
        void hideBottomBar();

        void showBottomBar();
    }

    /**
     * Lets child controllers switch to the home tab for a locator or start the license workflow.
     */
    public interface TabChangeLocator {

        void switchTabForLocator(Locator<? extends HomeDisplayItem> locator, Bundle extras);

        /**
         * Start up the license request workflow if the user can license up.
         * @return false is the license workflow did not start.
         */
        boolean onLicenseRequest();
    }
}
