/*
 * Hosts the home navigation graph behind a bottom navigation bar and keeps the bar, the window
 * mode and any open bottom sheet in step with each destination change. onCreate asks the
 * application for a home component, injects this activity and only then runs the base onCreate;
 * when no component is returned it restarts instead and sets up nothing else. After that it reads
 * intent extras, runs a forced-upgrade check on every resume, collects view model flows while
 * started, and wires the navigation graph to the bar. Tab choices are saved in default shared
 * preferences so they can be read back later. Permission results are passed on to registered
 * listeners.
 */
package com.cytefen.android.home

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.navigateUp
import androidx.preference.PreferenceManager
import androidx.transition.TransitionManager
import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCaseFactory
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCaseFactory
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.activity.Permitter
import com.cytefen.android.framework.di.ViewModelFactory
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.home.browse.BrowseCategory
import com.cytefen.android.home.common.PermitterListenerRegistrar
import com.cytefen.android.home.common.configureActivityWindow
import com.cytefen.android.home.databinding.HomeActivityBinding
import com.cytefen.android.home.di.HomeComponent
import com.cytefen.android.home.di.HomeComponentFactory
import com.cytefen.android.home.di.HomeComponentProvider
import com.cytefen.android.home.home.HomeCategory
import com.cytefen.android.home.notifications.NotificationsCategory
import com.cytefen.android.metrics.ApptentiveActivityInfoAdapter
import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.metrics.TapWorkAppTabEvent
import com.cytefen.android.metrics.WorkAppMetricReporter
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.android.util.PersistentFlag
import com.cytefen.mobileshared.version.SoftwareVersion
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.color.MaterialColors
import com.google.android.material.navigation.NavigationBarView
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Destinations treated as top level by the AppBarConfiguration built in onCreate, so the action
 * bar shows no Up arrow on them.
 */
val TOP_LEVEL_DESTS = setOf(
    R.id.pushintro_dest,
    R.id.start_dest,
    R.id.home_dest,
    R.id.browse_dest,
    R.id.workapps_dest,
    R.id.notifications_dest
)

/**
 * Destinations on which onDestinationChanged shows the bottom bar; on every other destination the
 * bar is set to GONE.
 */
val BOTTOM_NAV_DESTS = setOf(
    R.id.home_dest,
    R.id.browse_dest,
    R.id.workapps_dest,
    R.id.notifications_dest,
    R.id.subfolder_dest
)

/**
 * Destinations drawn fullscreen and locked to portrait; shouldShowFullscreen and
 * shouldLockPortrait both read this one set.
 */
val FULLSCREEN_PORTRAIT_DESTS = setOf(
    R.id.barcode_search_dest
)

val CHECK_LOCALE_DESTS = setOf(
    R.id.home_dest,
    R.id.browse_dest,
    R.id.subfolder_dest,
    R.id.notifications_dest
)

/**
 * Takes a destination id: R.id.browse_dest gives true, while R.id.barcode_search_dest gives false.
 */
fun Int.shouldShowBottomNavigation() = BOTTOM_NAV_DESTS.contains(this)

fun Int.shouldShowFullscreen() = FULLSCREEN_PORTRAIT_DESTS.contains(this)

fun Int.shouldLockPortrait() = FULLSCREEN_PORTRAIT_DESTS.contains(this)

class HomeActivity :
    CytefenActivityBase(),
    HomeComponentProvider,
    PermitterListenerRegistrar {

    @Inject
    lateinit var userSettingsProvider: UserSettingsProvider

    @Inject
    lateinit var metricsProvider: MetricsProvider

    @Inject
    lateinit var workAppsMetricReporter: WorkAppMetricReporter

    @Inject
    lateinit var conditionallyDisplayUpgradeScreenUseCaseFactory: ConditionallyDisplayUpgradeScreenUseCaseFactory

    @Inject
    lateinit var getEarliestDeprecationRuleUseCaseFactory: GetEarliestDeprecationRuleUseCaseFactory

    override lateinit var homeComponent: HomeComponent

    // Created lazily through homeComponent, so it must not be read before onCreate assigns the
    // component; the factory receives the SavedStateHandle.
    internal val viewModel: HomeActivityViewModel by viewModels { ViewModelFactory(this) { savedStateHandle ->
            homeComponent.homeActivityViewModelFactory().create(savedStateHandle)
        }
    }

    // Registered in onResume and unregistered in onPause; it is built before the component check
    // in onCreate.
    private lateinit var activityInfoAdapter: ApptentiveActivityInfoAdapter

    private lateinit var binding: HomeActivityBinding
    private lateinit var navHostFragment: NavHostFragment
    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var pushIntroDisplayedFlag: PersistentFlag
    // The sheet opened by showBottomSheet, held so that a later sheet or a destination change can
    // dismiss it.
    private var bottomSheet: BottomSheetDialogFragment? = null
    // The wrapped listener, kept so onDestinationChanged can reattach it after changing the
    // selection; null when none was set.
    private var bottomNavigationListener: NavigationBarView.OnItemSelectedListener? = null
    // Receivers of permission results; because this is a set, adding the same listener twice
    // registers it once.
    private val permitterListeners = HashSet<Permitter.Listener>()

    override fun onCreate(savedInstanceState: Bundle?) {
        activityInfoAdapter = ApptentiveActivityInfoAdapter(this)
        // Creation can return null; the else branch then calls super.onCreate with no saved state
        // and restarts, skipping layout and navigation setup.
        val component = (application as HomeComponentFactory).createHomeComponent()
        if (null != component) {
            homeComponent = component
            // Injection runs before super.onCreate, so injected fields are already set when the
            // base class and any fragments it restores start.
            homeComponent.inject(this)
            super.onCreate(savedInstanceState)

            binding = HomeActivityBinding.inflate(layoutInflater)
            setContentView(binding.root)

            // Up from a top-level destination has no target here; the fallback listener returns
            // false, so navigateUp reports that nothing was done.
            appBarConfiguration = AppBarConfiguration
                .Builder(TOP_LEVEL_DESTS)
                .setOpenableLayout(null)
                .setFallbackOnNavigateUpListener { false }
                .build()

            val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            pushIntroDisplayedFlag = PushIntroDisplayedFlag(prefs)

            // Order matters: handleIntentExtras uses viewModel, which needs homeComponent assigned
            // above, and prepareNavController assigns navHostFragment, which onNewIntent later
            // relies on.
            handleIntentExtras(intent?.extras)
            checkForForcedUpgrades()
            observeFlows()
            prepareNavController()
        } else {
            super.onCreate(null)
            finishAndRestart()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return these extras; after handling them,
        // navigation goes back to start_dest.
        setIntent(intent)
        handleIntentExtras(intent.extras)
        navHostFragment.navController.navigate(R.id.start_dest)
    }

    fun handleIntentExtras(extras: Bundle?) {
        // Only a true EXTRA_FORCE_REFRESH marks the home data stale; a missing key reads as false.
        if (extras != null && extras.getBoolean(EXTRA_FORCE_REFRESH)) {
            viewModel.markHomeRepositoryAsStale()
        }
    }

    fun prepareNavController() {
        // Assigned before the coroutine starts, so navHostFragment is set by the time onCreate
        // returns.
        navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The block makes no suspending calls, so once it runs it sets the graph, the bar and the
        // destination listener in one pass on the main thread.
        lifecycleScope.launch {
            val navController = navHostFragment.navController
            // The push notifications intro becomes the start destination unless intros are skipped
            val shouldShowPushIntro =
                !appSettingsProvider.shouldSkipIntros && pushIntroDisplayedFlag.get()
            val navGraph = navController.navInflater.inflate(R.navigation.home_navigation).also {
                it.setStartDestination(if (shouldShowPushIntro) R.id.pushintro_dest else R.id.start_dest)
            }
            navController.graph = navGraph

            val bottomNavView = binding.bottomNavView
            // Lets taps on bar items navigate, and keeps the selected item in sync with the
            // current destination.
            NavigationUI.setupWithNavController(bottomNavView, navController)

            // Added after the graph is set; the NavController also calls a new listener at once
            // for its current destination, so the start destination gets configured too.
            navController.addOnDestinationChangedListener { _, destination, _ ->
                onDestinationChanged(destination.id)
            }
        }
    }

    private fun checkForForcedUpgrades() {
        launch {
            // The block starts each time the activity reaches RESUMED and is cancelled when it
            // leaves that state, so the check repeats on every resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Without a build version the check is skipped for this resume only.
                val buildVersion = appSettingsProvider.buildVersion ?: return@repeatOnLifecycle
                val version = SoftwareVersion.fromVersionString(buildVersion)
                // The deprecation rule is looked up from the parsed app version and the device SDK
                // level, and the display use case decides whether an upgrade screen appears.
                conditionallyDisplayUpgradeScreenUseCaseFactory
                    .create(
                        this@HomeActivity,
                        getEarliestDeprecationRuleUseCaseFactory.create(
                            version,
                            Build.VERSION.SDK_INT
                        )
                    ).invoke()
            }
        }
    }

    private fun observeFlows() {
        launch {
            // Both collectors run as parallel child coroutines while STARTED; they are cancelled
            // on stop and collect again from the flow on the next start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.unseenNotificationCountStateFlow.collect { newCount ->
                        if (newCount > 0) {
                            val badge =
                                binding.bottomNavView.getOrCreateBadge(R.id.notifications_dest)
                            badge.backgroundColor =
                                MaterialColors.getColor(
                                    binding.bottomNavView,
                                    R.attr.colorOnSurfaceAlert
                                )
                            badge.number = newCount
                            // The limit counts the "+" too, so counts above 99 are shown as "99+";
                            // for example, 150 shows "99+" and 42 shows "42".
                            badge.maxCharacterCount = 3
                        } else {
                            // A count of zero or below removes the badge instead of showing 0.
                            binding.bottomNavView.removeBadge(R.id.notifications_dest)
                        }
                    }
                }
                launch {
                    viewModel.workAppsAvailableSharedFlow.collect { availability ->
                        if (availability) {
                            binding.bottomNavView.menu.findItem(R.id.workapps_dest)
                                .setVisible(availability)
                        } else {
                            val navController = navHostFragment.navController
                            val currentDestination = navController.currentDestination
                            if (currentDestination != null && currentDestination.id == R.id.workapps_dest) {
                                // must move to another view before hiding bottom menu item
                                navController.navigate(R.id.home_dest)
                                // post defers the hiding to a later main-thread message, after the
                                // navigation and the bar's selection change have been handled.
                                binding.bottomNavView.post {
                                    binding.bottomNavView.menu.findItem(R.id.workapps_dest)
                                        .setVisible(false)
                                }
                            } else {
                                // The work apps destination is not showing, so the item can be
                                // hidden at once.
                                binding.bottomNavView.menu.findItem(R.id.workapps_dest)
                                    .setVisible(false)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        activityInfoAdapter.register()
        metricsProvider.uploadApptentiveEvents()
        // The refresh error callback exists only while resumed and is cleared in onPause; the
        // state check skips showing errors once the activity is below STARTED.
        viewModel.setOnRefreshException { ex ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                DefaultErrorHandler(this).onError(ex, null)
            }
        }
    }

    override fun onPause() {
        activityInfoAdapter.unregister()
        viewModel.setOnRefreshException(null)
        super.onPause()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val didConsume: Boolean
        // android.R.id.home is the action bar Up button; it counts as consumed even when
        // navigateUp finds nothing to do.
        if (item.itemId == android.R.id.home) {
            val navController = navHostFragment.navController
            navController.navigateUp(appBarConfiguration)
            didConsume = true
        } else {
            didConsume = super.onOptionsItemSelected(item)
        }
        return didConsume
    }

    override fun reportMetricsScreen() {
        // no-op
    }

    override fun addPermitterListener(listener: Permitter.Listener) {
        permitterListeners.add(listener)
    }

    override fun removePermitterListener(listener: Permitter.Listener) {
        permitterListeners.remove(listener)
    }

    override fun onPermissionsGranted(
        permission: PermissionDescriptor,
        requestInfo: Bundle?,
    ) {
        super.onPermissionsGranted(permission, requestInfo)
        // Base handling runs first, then each registered listener gets the same permission and
        // request bundle; the two methods below follow the same order.
        for (listener in permitterListeners) {
            listener.onPermissionsGranted(permission, requestInfo)
        }
    }

    override fun onPermissionsDenied(
        permission: PermissionDescriptor,
        requestInfo: Bundle?,
    ) {
        super.onPermissionsDenied(permission, requestInfo)
        for (listener in permitterListeners) {
            listener.onPermissionsDenied(permission, requestInfo)
        }
    }

    override fun onPermissionsTooManyRequests(
        permission: PermissionDescriptor,
        requestInfo: Bundle?,
    ) {
        super.onPermissionsTooManyRequests(permission, requestInfo)
        for (listener in permitterListeners) {
            listener.onPermissionsTooManyRequests(permission, requestInfo)
        }
    }

    // Gives null when no tab was saved or the stored name matches no HomeTab constant, because
    // valueOf throws IllegalArgumentException for unknown names.
    internal fun getLastRootTabViewed(): HomeTab? {
        return try {
            PreferenceManager
                .getDefaultSharedPreferences(this)
                .getString(PREF_LAST_TAB_VIEWED, null)
                ?.let { HomeTab.valueOf(it) }
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    internal fun onPushNotificationsIntroCompleted() {
        pushIntroDisplayedFlag.markComplete()
    }

    // Saves the root tab name and, for tabs that belong to a section, the sub-tab string that that
    // section's getter reads back; for example, ITEMS stores "ITEMS" as the root tab and "SHEETS"
    // as the browse sub-tab.
    internal fun setLastRootTabViewed(lastTab: HomeTab) {
        val prefEditor = PreferenceManager.getDefaultSharedPreferences(this).edit()
        prefEditor.putString(PREF_LAST_TAB_VIEWED, lastTab.name)

        when (lastTab) {
            HomeTab.RECENTS -> {
                prefEditor.putString(PREF_LAST_HOME_TAB_VIEWED, "RECENTS")
            }
            HomeTab.FAVORITES -> {
                prefEditor.putString(PREF_LAST_HOME_TAB_VIEWED, "FAVORITES")
            }
            HomeTab.OFFLINE -> {
                prefEditor.putString(PREF_LAST_HOME_TAB_VIEWED, "OFFLINE")
            }
            HomeTab.WORKSPACES -> {
                prefEditor.putString(
                    PREF_LAST_BROWSE_TAB_VIEWED,
                    "WORKSPACES"
                )
            }
            HomeTab.ITEMS -> {
                prefEditor.putString(
                    PREF_LAST_BROWSE_TAB_VIEWED,
                    "SHEETS"
                )
            }
            HomeTab.NOTIFICATIONS_ALL -> {
                prefEditor.putString(
                    PREF_LAST_NOTIFICATIONS_TAB_VIEWED,
                    "ALL_NOTIFICATIONS"
                )
            }
            HomeTab.NOTIFICATIONS_REQUESTS -> {
                prefEditor.putString(
                    PREF_LAST_NOTIFICATIONS_TAB_VIEWED,
                    "REQUEST_NOTIFICATIONS"
                )
            }
            // WORKAPPS has no sub-tab, so only the root key is written.
            HomeTab.WORKAPPS -> {}
        }
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new values for the getters.
        prefEditor.apply()
    }

    // Each sub-tab getter turns the string saved by setLastRootTabViewed into its own enum, and
    // gives null when the value is missing or matches no constant.
    internal fun getLastHomeSubTabViewed(): HomeCategory? {
        return try {
            PreferenceManager
                .getDefaultSharedPreferences(this)
                .getString(PREF_LAST_HOME_TAB_VIEWED, null)
                ?.let { HomeCategory.valueOf(it) }
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    internal fun getLastBrowseSubTabViewed(): BrowseCategory? {
        return try {
            PreferenceManager
                .getDefaultSharedPreferences(this)
                .getString(PREF_LAST_BROWSE_TAB_VIEWED, null)
                ?.let { BrowseCategory.valueOf(it) }
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    internal fun getLastNotificationsSubTabViewed(): NotificationsCategory? {
        return try {
            PreferenceManager
                .getDefaultSharedPreferences(this)
                .getString(PREF_LAST_NOTIFICATIONS_TAB_VIEWED, null)
                ?.let { NotificationsCategory.valueOf(it) }
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    // Any earlier sheet is dismissed first, so at most one tracked sheet is shown under the
    // "bottom_sheet" tag.
    internal fun showBottomSheet(bottomSheet: BottomSheetDialogFragment) {
        dismissBottomSheet()
        this.bottomSheet = bottomSheet
        bottomSheet.show(supportFragmentManager, "bottom_sheet")
    }

    // A null listener clears the bar's listener; any other listener is wrapped so work-app taps
    // are logged, and the wrapper is stored so onDestinationChanged can restore it.
    internal fun setOnBottomNavigationListener(listener: NavigationBarView.OnItemSelectedListener?) {
        bottomNavigationListener = listener?.let {
            BottomNavigationListenerWrapper(
                wrappedListener = it,
                workAppMetricReporter = workAppsMetricReporter
            )
        }
        binding.bottomNavView.setOnItemSelectedListener(bottomNavigationListener)
    }

    fun dismissBottomSheet() {
        // Dismissing is skipped below STARTED, where a fragment dismissal after state is saved
        // would throw; the reference is dropped either way.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            bottomSheet?.dismiss()
        }
        bottomSheet = null
    }

    fun onDestinationChanged(destinationId: Int) {
        dismissBottomSheet()
        currentFocus?.let { KeyboardUtil.hideKeyboardFromView(it) }
        val bottomNavView = binding.bottomNavView
        // Animates the bar appearing or disappearing for the new destination.
        TransitionManager.beginDelayedTransition(bottomNavView)
        bottomNavView.visibility =
            if (destinationId.shouldShowBottomNavigation()) View.VISIBLE else View.GONE
        // The subfolder screen belongs to browse, so the browse item is selected; the listener is
        // detached meanwhile so this selection does not reach it.
        if (destinationId == R.id.subfolder_dest) {
            bottomNavView.setOnItemSelectedListener(null)
            bottomNavView.selectedItemId = R.id.browse_dest
            bottomNavView.setOnItemSelectedListener(bottomNavigationListener)
        }
        // Only the barcode search destination is fullscreen and portrait-locked; every other
        // destination turns both off.
        configureActivityWindow(
            this,
            destinationId.shouldShowFullscreen(),
            destinationId.shouldLockPortrait()
        )
        if (destinationId == R.id.notifications_dest) {
            // An engagement event is sent each time the notifications destination is shown.
            metricsProvider.reportApptentiveEvent(ApptentiveEngagement.NOTIFICATIONS_TAB_OPENED)
        }
    }

    internal fun checkForLocaleMismatch(): Boolean {
        return userSettingsProvider.checkForLocaleMismatch()
    }

    // Passes every selection through unchanged; for the work apps item it also logs
    // TapWorkAppTabEvent after the wrapped listener runs, whatever that listener returned.
    class BottomNavigationListenerWrapper(
        private val wrappedListener: NavigationBarView.OnItemSelectedListener,
        private val workAppMetricReporter: WorkAppMetricReporter
    ) : NavigationBarView.OnItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            val didConsume: Boolean
            if (item.itemId == R.id.workapps_dest) {
                didConsume = wrappedListener.onNavigationItemSelected(item)
                workAppMetricReporter.log(TapWorkAppTabEvent)
            } else {
                didConsume = wrappedListener.onNavigationItemSelected(item)
            }
            return didConsume
        }
    }

    companion object {
        /**
         * Intent extra keys written by getStartIntent.
         */
        private const val EXTRA_DESTINATION = "extra_destination"
        private const val EXTRA_HIGHLIGHT_ITEM = "extra_highlight_item"
        private const val EXTRA_LICENSE_TO_GRANT = "extra_license_to_grant"
        private const val EXTRA_FORCE_REFRESH = "extra_force_refresh"
        private const val EXTRA_FILE_LIBRARY = "extra_file_library"

        /**
         * Preference keys for the saved root tab and for the sub-tab of each section.
         */
        private const val PREF_LAST_TAB_VIEWED = "user.features.home.home_activity.last_tab_viewed"
        private const val PREF_LAST_HOME_TAB_VIEWED = "user.features.home.home_activity.last_home_tab_viewed"
        private const val PREF_LAST_BROWSE_TAB_VIEWED = "user.features.home.home_activity.last_browse_tab_viewed"
        private const val PREF_LAST_NOTIFICATIONS_TAB_VIEWED =
            "user.features.home.home_activity.last_notifications_tab_viewed"

        /**
         * Builds a launch intent; optional extras are added only when given, so keys for absent
         * values are left out.
         */
        fun getStartIntent(
            context: Context,
            destinationItemId: CytefenItemId? = null,
            itemToHighlight: CytefenItemId? = null,
            licenseToGrant: Long? = null,
            forceRefresh: Boolean = false,
            isFileLibrary: Boolean = false,
        ): Intent {
            return Intent(context, HomeActivity::class.java).apply {
                // CLEAR_TOP removes the activities above an existing instance of this activity in
                // the task.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                // The cast selects the Parcelable overload of putExtra.
                destinationItemId?.let { putExtra(EXTRA_DESTINATION, it as Parcelable) }
                itemToHighlight?.let { putExtra(EXTRA_HIGHLIGHT_ITEM, it as Parcelable) }
                licenseToGrant?.let { putExtra(EXTRA_LICENSE_TO_GRANT, it) }
                if (forceRefresh) {
                    putExtra(EXTRA_FORCE_REFRESH, true)
                }
                if (isFileLibrary) {
                    putExtra(EXTRA_FILE_LIBRARY, true)
                }
            }
        }
    }
}
