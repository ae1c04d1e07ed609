package com.cytefen.android.activity.homenew

import com.cytefen.smsheet.async.CallbackFuture
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Toast

import androidx.appcompat.view.ActionMode

import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.Cytefen
import com.cytefen.android.framework.util.DialogTracker
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.activity.homenew.home.viewmodel.ViewModelFilter
import com.cytefen.android.activity.homenew.settings.SettingsController
import com.cytefen.android.activity.launcher.PushNotificationIntroActivity
import com.cytefen.android.activity.proof.WebProofActivity
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.metrics.MetricsTimings
import com.cytefen.android.metrics.TimingName
import com.cytefen.android.model.Home
import com.cytefen.android.model.HomeItem
import com.cytefen.android.model.Locator
import com.cytefen.android.model.Notification
import com.cytefen.android.model.Session
import com.cytefen.android.model.cellimage.BitmapCacheRepository
import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.util.Comparison
import com.cytefen.android.util.LocaleConverter
import com.cytefen.android.util.MetricsUtil
import com.cytefen.android.util.await
import com.cytefen.android.widgets.MultiLineActionBarTitle

import kotlinx.coroutines.CoroutineExceptionHandler
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * The new home activity is a container.  It doesn't actually display much itself, rather it manages the view controllers
 * which are actually displayed (by its nested classes).
 */
class NewHomeActivity : SessionActivity() {
    private var _controllerSwitcher: ViewControllerSwitcher? = null
    private var _priorInstanceState: Bundle? = null
    /**
     * Set once a launch intent's extras have been acted on, so the same navigation is not
     * replayed. It is saved in onSaveInstanceState and restored in onCreate because a recreated
     * activity receives the same intent again. onNewIntent resets it to false.
     */
    private var _startingIntentConsumed = false

    /**
     * Internal implementation of view controller host.
     * Needed to get an activity to set up and process action modes.
     */
    private inner class ViewControllerHostImpl : ViewControllerHost {
        private var _actionMode: ActionMode? = null

        override fun invalidateOptionsMenu() {
            this@NewHomeActivity.invalidateOptionsMenu()
        }

        override fun invalidateActionBar() {
            this@NewHomeActivity.invalidateActionBar()
        }

        override fun startActionMode(callback: ActionMode.Callback): ActionMode? {
            // The callback is wrapped so that _actionMode is cleared when the mode is destroyed.
            // Otherwise cancelActionMode could finish a mode that has already ended.
            // startSupportActionMode may return null, and then that null is returned.
            _actionMode = startSupportActionMode(object : ActionMode.Callback {
                override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                    return callback.onCreateActionMode(mode, menu)
                }

                override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                    return callback.onPrepareActionMode(mode, menu)
                }

                override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                    return callback.onActionItemClicked(mode, item)
                }

                override fun onDestroyActionMode(mode: ActionMode) {
                    callback.onDestroyActionMode(mode)
                    _actionMode = null
                }
            })
            return _actionMode
        }

        fun cancelActionMode() {
            if (_actionMode != null) {
                _actionMode!!.finish()
            }
        }

        override fun notificationAlert(text: CharSequence) {
            this@NewHomeActivity.notificationAlert(text)
        }

        override fun errorAlert(text: CharSequence, listener: DialogTracker.OnErrorDismissListener?) {
            this@NewHomeActivity.errorAlert(text, listener)
        }

        override fun showProgress(text: CharSequence, onCancel: DialogInterface.OnCancelListener?): Dialog {
            return this@NewHomeActivity.showProgress(text, onCancel)
        }

        override fun showDelayedProgress(text: CharSequence, onCancel: DialogInterface.OnCancelListener?) {
            this@NewHomeActivity.showDelayedProgress(text, onCancel)
        }

        override fun showDialog(dialog: Dialog) {
            this@NewHomeActivity.showDialog(dialog)
        }

        override fun dismissDialog(dialog: Dialog) {
            this@NewHomeActivity.dismissDialog(dialog)
        }

        override fun dismissActiveDialog() {
            this@NewHomeActivity.dismissActiveDialog()
        }

        override fun obtainPermissions(permission: PermissionDescriptor, requestInfo: Bundle?): Boolean {
            return this@NewHomeActivity.obtainPermissions(permission, requestInfo)
        }

        override fun showPopupWindow(popupWindow: PopupWindow, parentAnchor: View, gravity: Int, x: Int, y: Int) {
            this@NewHomeActivity.showPopupWindow(popupWindow, parentAnchor, gravity, x, y)
        }

        override fun dismissActivePopupWindow() {
            this@NewHomeActivity.dismissActivePopupWindow()
        }
    }

    /**
     * Implementation of home refresher for the controller switcher.
     * Needed to get an activity to launch the coroutine which performs the refresh.
     */
    private inner class HomeRefresherImpl : HomeRefresher {
        override fun refreshHome(desiredFreshness: Home.Freshness) {
            // Refresh failures surface as an error alert. An exception with no message shows an
            // empty string.
            val handler = CoroutineExceptionHandler { _, exception ->
                this@NewHomeActivity.errorAlert(exception.localizedMessage ?: "", null)
            }
            this@NewHomeActivity.lifecycleScope.launch(handler) {
                (getSession().home.refresh(desiredFreshness) as CallbackFuture<Any?>).await()
            }
        }
    }

    /**
     * Controller switcher.  We switch between the actual view controllers ourselves so our
     * container activity is very simple.
     */
    private class ViewControllerSwitcher(activity: SessionActivity,
                                         viewControllerHost: ViewControllerHost,
                                         container: ViewGroup,
                                         private val homeRefresher: HomeRefresherImpl
    ) : ViewControllerSwitcherBase(activity, viewControllerHost) {

        private val _container: ViewGroup = container
        private val _session: Session = activity.getSession()

        /**
         * Switch to a "settings" view controller.
         * @return Optional saved state for the prior tabs controller, if any.
         */
        internal fun switchToSettings(savedState: Bundle?): Bundle? {
            val current = controller
            if (current is SettingsController) {
                return null
            }
            _session.timings.cancelTiming(TimingName.OPEN_FROM_HOME)

            var tabsState: Bundle? = null
            if (current is NewHomeTabController) {
                tabsState = Bundle()
                current.onSaveInstanceState(tabsState)
            }

            // Shows the controller's view in the container.
            val presenter = ViewControllerSwitcherBase.RegenerativeViewPresenter(_container)
            val controller = SettingsController(m_activity.activity, _session, "settings")
            this.switchTo(controller, presenter)

            if (savedState != null) {
                controller.onRestoreInstanceState(savedState)
            }
            return tabsState
        }

        /**
         * Switch to "tabs" view controller.
         * @param savedState Optional tabs view controller state.  Ignored if the controller is still live.
         */
        internal fun switchToTabs(savedState: Bundle?) {
            if (controller is NewHomeTabController) {
                return
            }

            // Assumes the hosting activity is a CytefenActivityBase; any other activity fails
            // this cast.
            val externalUriLauncher = (m_activity.activity as CytefenActivityBase).externalUriLauncher
            // Shows the controller's view in the container.
            val presenter = ViewControllerSwitcherBase.RegenerativeViewPresenter(_container)
            val controller = NewHomeTabController(_session, "tabs", homeRefresher, externalUriLauncher)

            // Restore state only when the controller doesn't already exist.  We don't want to restore
            // things like edit state if the tabs controller is still live.
            if (savedState != null) {
                controller.onRestoreInstanceState(savedState)
            }
            this.switchTo(controller, presenter)

            if (!_session.timings.isRunning(TimingName.OPEN_FROM_HOME)) {
                _session.timings.restartTiming(TimingName.OPEN_FROM_HOME)
            }
        }
    }

    public override fun reportMetricsScreen() {
        _controllerSwitcher?.reportMetricsScreen()
    }

    override fun onBackPressed() {
        // If there are any modal dialogs or action modes, etc. close that first.
        if (_controllerSwitcher!!.onBackPressed()) {
            return
        }

        // No modal views, do something sane for the current view controller being displayed.
        val current = _controllerSwitcher!!.controller
        if (current is SettingsController) {
            MetricsEvents.makeBack().report()

            // Switch back to the tabs controller.
            _controllerSwitcher!!.switchToTabs(_priorInstanceState)
            // The saved tabs state has been applied, so it is dropped to keep it from being
            // applied again on a later switch.
            _priorInstanceState = null

        } else if (current is NewHomeTabController) {
            // HomeTabs handle their own back, need to pass it on.
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        MetricsEvents.makeMenuClick(MetricsUtil.actionFromMenuId(item.itemId)).report()

        return when (item.itemId) {
            // Routed through onBackPressed, so in settings the icon returns to tabs instead of
            // leaving the activity.
            android.R.id.home -> { // Action bar icon, treat like the back button.
                onBackPressed()
                true
            }
            R.id.menu_settings_new_home -> {
                // Open settings
                _priorInstanceState = _controllerSwitcher!!.switchToSettings(null)
                true
            }
            else -> {
                // The active controller gets first chance at the item; the activity handles it
                // only if the controller declines.
                _controllerSwitcher!!.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return _controllerSwitcher!!.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return _controllerSwitcher!!.onPrepareOptionsMenu(menu)
    }

    override fun onPermissionsGranted(permission: PermissionDescriptor, requestInfo: Bundle?) {
        if (_controllerSwitcher!!.onPermissionsGranted(permission, requestInfo)) {
            // Handled all by controller switcher
            return
        }
        super.onPermissionsGranted(permission, requestInfo)
    }

    override fun onPermissionsDenied(permission: PermissionDescriptor, requestInfo: Bundle?) {
        _controllerSwitcher!!.onPermissionsDenied(permission, requestInfo)
    }

    override fun onPermissionsTooManyRequests(permission: PermissionDescriptor, requestInfo: Bundle?) {
        _controllerSwitcher!!.onPermissionsTooManyRequests(permission, requestInfo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // super class will handle session initialization activity.

        if (!isInitialized) {
            return
        }

        setContentView(R.layout.new_home)

        val viewControllerHost: ViewControllerHost = ViewControllerHostImpl()
        val container = findViewById<ViewGroup>(R.id.view_container)
        _controllerSwitcher = ViewControllerSwitcher(this, viewControllerHost, container, HomeRefresherImpl())

        val session = getSession()
        // Paired with releaseBitmapCache in onDestroy. Both calls must pass the same argument.
        BitmapCacheRepository.obtainBitmapCache(session, resources.displayMetrics, 1)

        // First time around, no saved instance state.
        var activeControllerClass: Class<*>? = null
        // Restoring the consumed flag and the saved tabs state must happen before the intent
        // handlers below, which read both.
        val savedState = savedInstanceState
        if (savedState != null) {
            activeControllerClass = savedState.getSerializable(CONTROLLER_ID_SAVE_KEY) as Class<*>
            _priorInstanceState = savedState.getBundle(TABS_SAVE_KEY)
            _startingIntentConsumed = savedState.getBoolean(STARTING_INTENT_CONSUED_SAVE_KEY, false)
        }

        val startingIntent = intent
        // Intent handlers run before the saved controller is restored, so a deep link wins over
        // the last active controller. The handlers are tried in order and the first that consumes
        // the intent ends onCreate.
        if (locateHomeItem(startingIntent)) {
            return
        }
        if (handleGrantLicense(startingIntent)) {
            return
        }
        if (handleFilter(startingIntent)) {
            return
        }

        // Restore to last active controller, or default to the tabs controller.
        if (savedInstanceState != null) {
            // Only the two known controller classes are restored. Anything else falls through to a
            // fresh tabs controller below.
            when (activeControllerClass) {
                NewHomeTabController::class.java -> {
                    _controllerSwitcher!!.switchToTabs(_priorInstanceState)
                    _priorInstanceState = null
                    return
                }
                SettingsController::class.java -> {
                    // Settings state is kept under its own key. The tabs state read above stays in
                    // _priorInstanceState for the later return to tabs.
                    val settingsState = savedInstanceState.getBundle(SETTINGS_SAVE_KEY)
                    _controllerSwitcher!!.switchToSettings(settingsState)
                    return
                }
            }
        }

        _controllerSwitcher!!.switchToTabs(null)
        _priorInstanceState = null
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent carries its own extras, so the consumed flag from the previous intent must
        // not block it.
        _startingIntentConsumed = false
        if (locateHomeItem(intent)) {
            return
        }
        if (handleGrantLicense(intent)) {
            return
        }
        if (handleFilter(intent)) {
            return
        }

        // No intent, switch to home for general home navigation
        val current = getHomeTabController(_priorInstanceState)
        _priorInstanceState = null
        current.navigateToHome(null, null)
    }

    /**
     * Process a main launch intent with the 'licenseId' attached for license grant.
     * @return true if the license was present and consumed.
     */
    private fun handleGrantLicense(intent: Intent?): Boolean {
        if (intent == null || _startingIntentConsumed) {
            return false
        }

        // putExtra with a Long stores it as a Serializable, which is why it is read back with
        // getSerializableExtra. A missing extra yields null and leaves the intent unconsumed.
        val licenseId = intent.getSerializableExtra(LICENSE_ID) as Long?
        if (licenseId != null) {
            intent.removeExtra(LICENSE_ID)
            val current = getHomeTabController(_priorInstanceState)
            current.navigateToNotificationCenterForLicenseGrant(licenseId)
            _startingIntentConsumed = true
            return true
        }
        return false
    }

    /**
     * Process a main launch intent with the 'filter' attached for filtering the home content.
     * @return true if the filter was present and consumed.
     */
    private fun handleFilter(intent: Intent?): Boolean {
        if (intent == null || _startingIntentConsumed) {
            return false
        }

        val filter = intent.getStringExtra(FILTER_KEY)
        if (filter == null) {
            return false
        }

        // The extra is removed before the value is matched, so an unknown filter is dropped too.
        // It then returns false without marking the intent consumed.
        intent.removeExtra(FILTER_KEY)

        when (filter) {
            "sheets" -> handleSheetsFilter()
            "reports" -> handleReportsFilter()
            "dashboards" -> handleDashboardsFilter()
            "workspaces" -> handleWorkspacesFilter()
            "folders" -> handleFoldersFilter()
            "all_filter" -> handleAllFilter() // quick bar for all content
            "notifications" -> handleNotificationsFilter() // quick bar for notifications
            "recents" -> handleRecentsFilter() // quick bar for recents
            "favorites" -> handleFavoritesFilter() // quick bar for favorites
            "search" -> handleSearchFilter() // quick bar for search
            "new_item" -> handleNewItemFilter() // quick bar for new item
            "unsupported_filter" -> handleUnsupportedFilter() // handle unsupported filter links
            "unsupported_item" -> handleUnsupportedItem() // handle item links that can't be followed
            else -> return false
        }

        _startingIntentConsumed = true
        return true
    }

    private fun handleSheetsFilter() {
        handleFilterLaunch(ViewModelFilter(1), false)
    }

    private fun handleReportsFilter() {
        handleFilterLaunch(ViewModelFilter(2), false)
    }

    private fun handleDashboardsFilter() {
        handleFilterLaunch(ViewModelFilter(4), false)
    }

    private fun handleWorkspacesFilter() {
        // Workspaces and folders share the same filter value. Only the forWorkspaces flag tells
        // them apart.
        handleFilterLaunch(ViewModelFilter(0), true)
    }
    
    private fun handleFoldersFilter() {
        handleFilterLaunch(ViewModelFilter(0), false)
    }

    /**
     * Same call as handleFoldersFilter.
     */
    private fun handleAllFilter() {
        handleFilterLaunch(ViewModelFilter(0), false)
    }

    private fun handleFilterLaunch(filter: ViewModelFilter, forWorkspaces: Boolean) {
        // Always call this first, since it ensures that the active controller is NewHomeTabController
        val current = getHomeTabController(_priorInstanceState)
        current.navigateToHomeForFilter(filter, forWorkspaces)
    }

    private fun handleNotificationsFilter() {
        val current = getHomeTabController(_priorInstanceState)
        current.navigateToNotification(null)
    }

    private fun handleRecentsFilter() {
        val current = getHomeTabController(_priorInstanceState)
        current.navigateToRecents()
    }

    private fun handleFavoritesFilter() {
        val current = getHomeTabController(_priorInstanceState)
        current.navigateToFavorites()
    }

    private fun handleSearchFilter() {
        val current = getHomeTabController(_priorInstanceState)
        current.navigateToSearch()
    }

    private fun handleNewItemFilter() {
        val current = getHomeTabController(_priorInstanceState)
        current.navigateToHomeForNewItem()
    }

    private fun handleUnsupportedFilter() {
        handleUnsupportedLink(R.string.quickbar_filter_deep_link_not_supported)

        // handle everything like all.
        handleAllFilter()
    }

    private fun handleUnsupportedItem() {
        handleUnsupportedLink(R.string.home_tabs_deep_link_not_supported)
    }

    private fun handleUnsupportedLink(errorStringId: Int) {
        // Called only for its side effect of making sure the tabs controller is showing before the
        // toast.
        getHomeTabController(_priorInstanceState)
        Toast.makeText(this, getString(errorStringId), Toast.LENGTH_LONG).show()
    }

    override fun onDestroy() {
        // The flag passed is true when the activity is being destroyed without finishing, such as
        // during recreation.
        _controllerSwitcher?.clearAll(!isFinishing)
        _controllerSwitcher = null

        BitmapCacheRepository.releaseBitmapCache(1)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        checkDeviceLocale()

        MetricsReporter.getInstance().reportEngagements()

        // The intro is launched with PUSH_NOTIFICATION_INTRO_RESULT as its request code, and its
        // result is handled in onActivityResult.
        if (PushNotificationIntroActivity.shouldDisplay()) {
            val intent = Intent(this, PushNotificationIntroActivity::class.java)
            startActivityForResult(intent, PUSH_NOTIFICATION_INTRO_RESULT)
        }

        // Started on every resume, so each return to this screen begins a new open-from-home
        // measurement.
        session.timings.startTiming(TimingName.OPEN_FROM_HOME, MetricsTimings.createUserOpenFromHomeTiming())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This request code is handled here. All other request codes go to the active controller.
        if (requestCode == PUSH_NOTIFICATION_INTRO_RESULT) {
            // RESULT_FIRST_USER from the intro opens settings. The intro is marked as launched
            // whatever the result was.
            if (resultCode == RESULT_FIRST_USER) {
                _priorInstanceState = _controllerSwitcher!!.switchToSettings(null)
            }
            AppController.getInstance().sharedPreferences.setIntroPushNotificationLaunched(true)
        } else {
            _controllerSwitcher!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // starting intent fields
        outState.putBoolean(STARTING_INTENT_CONSUED_SAVE_KEY, _startingIntentConsumed)

        // Save current controller.
        val current = _controllerSwitcher!!.controller

        // save instance state for the active controller.
        if (current is SettingsController) {
            outState.putSerializable(CONTROLLER_ID_SAVE_KEY, SettingsController::class.java)

            // Save the settings state.
            val settingsState = Bundle()
            current.onSaveInstanceState(settingsState)
            outState.putBundle(SETTINGS_SAVE_KEY, settingsState)

            // Save the tabs state in case we saved partial settings navigation.
            val tabsState = _priorInstanceState
            if (tabsState != null) {
                outState.putBundle(TABS_SAVE_KEY, tabsState)
            }

        } else if (current is NewHomeTabController) {
            outState.putSerializable(CONTROLLER_ID_SAVE_KEY, NewHomeTabController::class.java)

            // Only need to save tabs state, this is the default.
            val tabsState = Bundle()
            current.onSaveInstanceState(tabsState)
            outState.putBundle(TABS_SAVE_KEY, tabsState)
        }
    }

    private fun checkDeviceLocale() {
        val lastDeviceLocale = (application as Cytefen).deviceLocale
        val deviceLocale = lastDeviceLocale
        val serverLocale = session.serverLocale

        // Only bother warning if we actually have a server locale.
        if (serverLocale != null) {
            // Only bother warning if the mismatch warrants it.
            val localeMismatchMessage = LocaleConverter.getLocaleMismatch(
                    this, deviceLocale, serverLocale)
            if (localeMismatchMessage != null) {
                // The last warned mismatch message is stored, so each distinct message warns only
                // once. A different mismatch message warns again.
                val sharedPreferences = AppController.getInstance().sharedPreferences
                // Only bother warning if we haven't alerted for this mismatch combination.
                if (!Comparison.equals(
                                sharedPreferences.lastWarnLocaleMismatch, localeMismatchMessage)
                ) {
                    sharedPreferences.lastWarnLocaleMismatch = localeMismatchMessage

                    notificationAlert(getString(R.string.home_notification_locale_mismatch))
                }
            }
        }
    }

    /**
     * Using the intent, find the home item for navigation, if any.
     * If we have an item, navigate to home with that item.
     *
     * @param intent The main launch intent.
     * @return true if an item was found and consumed.
     */
    private fun locateHomeItem(intent: Intent?): Boolean {
        // Already processed
        if (intent == null || _startingIntentConsumed) {
            return false
        }

        // The domain is read as the class object written by the startActivity helpers. It chooses
        // which locator type to read from LOCATOR_KEY. An unknown domain is left unconsumed.
        val domain = intent.getSerializableExtra(LOCATOR_DOMAIN_KEY) as Class<*>?
        if (domain == null) {
            return false
        }

        if (domain == HomeItem::class.java) {
            val locator = intent.getParcelableExtra<Locator<HomeItem>>(LOCATOR_KEY)
            val launchExtras = intent.getBundleExtra(LOCATOR_EXTRAS_KEY)

            // Consume the intent
            intent.removeExtra(LOCATOR_DOMAIN_KEY)
            intent.removeExtra(LOCATOR_KEY)
            _startingIntentConsumed = true

            val current = getHomeTabController(_priorInstanceState)
            _priorInstanceState = null

            current.navigateToHome(locator, launchExtras)
            return true
        }

        if (domain == Notification::class.java) {
            val locator = intent.getParcelableExtra<Locator<Notification>>(LOCATOR_KEY)

            // Consume the intent
            intent.removeExtra(LOCATOR_DOMAIN_KEY)
            intent.removeExtra(LOCATOR_KEY)
            _startingIntentConsumed = true

            val current = getHomeTabController(_priorInstanceState)
            _priorInstanceState = null

            current.navigateToNotification(locator)
            return true
        }

        return false
    }

    private fun invalidateActionBar() {
        val actionBarState = _controllerSwitcher!!.onActionBarUpdate()
        updateActionBar(actionBarState)
    }

    // Get the home tab controller (may require a switch)
    private fun getHomeTabController(saveState: Bundle?): NewHomeTabController {
        // First, ensure tabs selected.
        var current = _controllerSwitcher!!.controller
        if (current !is NewHomeTabController) {
            // Bootstrap tabs.  Tabs may not be selected when an item from notifications is selected.
            _controllerSwitcher!!.switchToTabs(saveState)
            current = _controllerSwitcher!!.controller
        }

        return current as NewHomeTabController
    }

    /**
     * Update the action bar.
     */
    private fun updateActionBar(actionBarState: ActionBarState?) {
        val actionBar = supportActionBar!!

        // Reset to default
        if (actionBarState == null) {
            actionBar.setDisplayShowHomeEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(false)
            actionBar.setDisplayShowTitleEnabled(true)
            actionBar.title = getString(R.string.title_home_new)
            actionBar.customView = null
            return
        }

        // Custom
        if (actionBarState.customView !== actionBar.customView) {
            if (actionBarState.customView != null && actionBarState.customViewLayoutParams != null) {
                actionBar.setCustomView(actionBarState.customView, actionBarState.customViewLayoutParams)
            } else {
                actionBar.setCustomView(actionBarState.customView)
            }
        }

        actionBar.setDisplayShowCustomEnabled(actionBarState.isShowCustomViewEnabled)

        // Icon
        if (actionBarState.isShowHomeEnabled) {
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setIcon(actionBarState.icon)
        } else {
            actionBar.setDisplayShowHomeEnabled(false)
        }
        actionBar.setDisplayUseLogoEnabled(actionBarState.isShowLogoEnabled)

        // Show title, or show custom view.
        actionBar.setDisplayShowTitleEnabled(actionBarState.isShowTitleEnabled)
        actionBar.setDisplayHomeAsUpEnabled(actionBarState.isShowUpEnabled)

        // A multi-line title is built as a custom title view instead of being set through the
        // action bar title.
        if (actionBarState.isMultilineTitle) {
            val multiLineTitle = MultiLineActionBarTitle.createActionBarTitleView(this, actionBar, null)
            multiLineTitle.title = actionBarState.title
        } else {
            actionBar.title = actionBarState.title
        }

        if (actionBarState.isVisible) {
            actionBar.show()
        } else {
            actionBar.hide()
        }
    }

    companion object {
        private const val CONTROLLER_ID_SAVE_KEY = "CONTROLLER_ID"
        private const val TABS_SAVE_KEY = "tabsState"
        private const val SETTINGS_SAVE_KEY = "settingsState"
        private const val STARTING_INTENT_CONSUED_SAVE_KEY = "intent_consumed"
        private const val LOCATOR_DOMAIN_KEY = "locator_domain"
        private const val LOCATOR_KEY = "locator"
        private const val LOCATOR_EXTRAS_KEY = "locator_extras"
        private const val FILTER_KEY = "filter"
        private const val LICENSE_ID = "licenseId"

        /**
         * Request code reserved for the push notification intro. Controllers must not reuse it,
         * because onActivityResult would never forward it to them.
         */
        private const val PUSH_NOTIFICATION_INTRO_RESULT = 1

        /**
         * Start the home activity.
         */
        @JvmStatic
        fun startActivity(context: Context) {
            val intent = Intent(context, NewHomeActivity::class.java)
            // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing home instance in the
            // task, instead of stacking another one on top.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }

        /**
         * Start the home activity with navigation to the given home item, if possible.
         */
        @JvmOverloads
        @JvmStatic
        fun startActivity(context: Context, locator: Locator<out HomeItem>, locatorExtras: Bundle? = null) {
            val intent = Intent(context, NewHomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

            // The cast picks the Serializable overload of putExtra, since Class is Serializable.
            // locateHomeItem reads it back with getSerializableExtra.
            intent.putExtra(LOCATOR_DOMAIN_KEY, HomeItem::class.java as Class<*>)
            intent.putExtra(LOCATOR_KEY, locator)
            if (locatorExtras != null) {
                intent.putExtra(LOCATOR_EXTRAS_KEY, locatorExtras)
            }
            context.startActivity(intent)
        }


        /**
         * Start the home activity with a filter set in the intent extra for filtering essential filters.
         */
        @JvmStatic
        fun startActivityForFilter(context: Context, contentFilter: String) {
            val intent = Intent(context, NewHomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra(FILTER_KEY, contentFilter)
            context.startActivity(intent)
        }

        /**
         * Start the home activity with a license id set in the intent extra for a license grant to be issued.
         */
        @JvmStatic
        fun startActivityForLicenseGrant(context: Context, licenseId: Long) {
            val intent = Intent(context, NewHomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra(LICENSE_ID, licenseId)
            context.startActivity(intent)
        }

        /**
         * Start the proof activity pointing at the given uri.
         */
        @JvmStatic
        fun startActivityForProof(context: Context, proofUri: String) {
            WebProofActivity.showProof(context, proofUri, "")
        }

        /**
         * Start the home activity with navigation to a given notification.
         */
        @JvmStatic
        fun startActivityForNotification(context: Context, locator: Locator<Notification>) {
            val intent = Intent(context, NewHomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

            intent.putExtra(LOCATOR_DOMAIN_KEY, Notification::class.java as Class<*>)
            intent.putExtra(LOCATOR_KEY, locator)
            context.startActivity(intent)
        }
    }
}
