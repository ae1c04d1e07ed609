/*
 * Picks the first home screen to show when the home activity starts, and navigates there once the
 * data it needs is ready. onAttach injects dependencies, builds persistent flags from default
 * shared preferences and starts two coroutines in lifecycleScope. One coroutine may run an initial
 * refresh and a local item migration. The other reads intent extras, resolves a starting item
 * through computeStartingLocation and looks up its path. The path coroutine also stores highlight,
 * license and file-library values in fields that navigate reads, so navigate must run after it; if
 * anything fails, DefaultErrorHandler receives the error with the default path as fallback.
 */
package com.cytefen.android.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.NetworkStatusProvider
import com.cytefen.android.framework.providers.OverrideProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.home.common.navigateHomePath
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.util.PersistentFlag
import javax.inject.Inject
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class StartFragment : Fragment() {
    @Inject
    lateinit var userSettingsProvider: UserSettingsProvider

    @Inject
    lateinit var homeRepository: HomeRepository

    @Inject
    lateinit var accountInfoRepository: AccountInfoRepository

    @Inject
    lateinit var sessionIntentProvider: SessionIntentProvider

    @Inject
    lateinit var overrideProvider: OverrideProvider

    @Inject
    lateinit var metricsProvider: MetricsProvider

    @Inject
    lateinit var networkStatusProvider: NetworkStatusProvider

    @Inject
    lateinit var environmentSettingsProvider: EnvironmentSettingsProvider

    // these are lateinit because they are initialized when the fragment attaches to a host context

    lateinit var initialRefreshCompletedFlag: PersistentFlag

    lateinit var accountDiscoverySeenFlag: PersistentFlag

    lateinit var homeDeprecationForceRefreshForRelease24dot1: PersistentFlag

    /**
     * Awaited before navigation in onViewCreated, so the refresh always finishes before any path
     * is navigated.
     */
    lateinit var initialRefreshJob: Deferred<Unit>

    /**
     * Holds the item path handed to navigate; a starting item with no stored path falls back to
     * getDefaultStartPath.
     */
    lateinit var startHomeItemPathJob: Deferred<List<HomeRepository.HomeItem>>

    /**
     * This field and the two below keep their defaults until startHomeItemPathJob assigns them,
     * and navigate reads them from here.
     */
    var itemToHighlight: CytefenItemId? = null

    var isFileLibrary = false

    var licenseToGrant: Long? = null

    override fun onAttach(context: Context) {
        // Injection comes first because both jobs started below read injected fields.
        super.onAttach(context)
        (requireActivity() as HomeActivity).homeComponent.inject(this)

        FirebaseReporter.startTrace(UILabel.HOME_LOAD_UI_AVAILABLE)

        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        initialRefreshCompletedFlag = InitialRefreshSucceededFlag(prefs)
        accountDiscoverySeenFlag = AccountDiscoverySeenFlag(prefs)

        homeDeprecationForceRefreshForRelease24dot1 = HomeDeprecationForceInitialRefreshForRelease24dot1(prefs)

        // kick off the initial refresh and the start path lookup
        initialRefreshJob = lifecycleScope.async {
            // The refresh runs only when either flag's get() returns true. The migration check
            // reads the deprecation flag again before it is marked, so it sees the same value as
            // this test.
            if (initialRefreshCompletedFlag.get() || homeDeprecationForceRefreshForRelease24dot1.get()) {
                (requireActivity() as HomeActivity).viewModel.initialRefresh()
                // Marked only after initialRefresh returns; if initialRefresh throws, the job
                // fails, both flags stay unmarked and the error surfaces at await.
                initialRefreshCompletedFlag.markComplete()
                // Migration is skipped in the government environment, but the deprecation flag is
                // still marked complete below.
                if (homeDeprecationForceRefreshForRelease24dot1.get() && !environmentSettingsProvider.isGovEnvironment()) {
                    homeRepository.migrateLocalItemsForNewHomeAPIs()
                }
                homeDeprecationForceRefreshForRelease24dot1.markComplete()
            }
        }

        startHomeItemPathJob = lifecycleScope.async {
            // With no intent or no extras, every value below is null or false.
            val arguments = requireActivity().intent?.extras
            val highlightItem = arguments?.getParcelable<CytefenItemId>("extra_highlight_item")
            val destinationItem = arguments?.getParcelable<CytefenItemId>("extra_destination")
            val numHighlightedItemsExt: CytefenItemType? = arguments?.getSerializable("extra_filter_type") as CytefenItemType?
            val fileLibrary = arguments?.getBoolean("extra_file_library") ?: false
            // Bundle.getLong returns 0 for a missing key, so the key is checked first to keep null
            // meaning no license.
            val license = arguments?.let { if (it.containsKey("extra_license_to_grant")) it.getLong("extra_license_to_grant") else null }

            if (destinationItem?.itemType == CytefenItemType.HOME_ERRORS) {
                metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.ASYNC_FORM_SUBMIT_EXT_FAILED_DIALOG_TAPPED))
            }

            val start = computeStartingLocation(
                accountInfoRepository = accountInfoRepository,
                homeRepository = homeRepository,
                metricsProvider = metricsProvider,
                networkStatusProvider = networkStatusProvider,
                displayUnsupportedFilterToast = ::displayUnsupportedFilterToast,
                destinationItem = destinationItem,
                highlightItem = highlightItem,
                licenseToGrant = license,
                lastRootTabViewed = (requireActivity() as HomeActivity).getLastRootTabViewed(),
            )
            // Assigned before the path is returned, so code that awaits this job sees these fields
            // already set.
            itemToHighlight = start.itemToHighlight
            licenseToGrant = start.licenseToGrant
            isFileLibrary = fileLibrary
            homeRepository.lookupPath(start.location) ?: getDefaultStartPath()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If both jobs have already finished, this navigates at once and returns no view. With a
        // null view, onViewCreated is not called, so navigate runs only once. getCompleted is only
        // reached when both jobs completed without an exception.
        val root = if (startHomeItemPathJob.isCompleted && initialRefreshJob.isCompleted &&
                !startHomeItemPathJob.isCancelled && !initialRefreshJob.isCancelled) {
            // getCompleted returns the path without suspending, and the fields it depends on were
            // set inside the job.
            navigate(startHomeItemPathJob.getCompleted())
            null
        } else {
            // placeholder layout shown until both jobs have completed
            inflater.inflate(R.layout.home_start_fragment, container, false)
        }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reached only when onCreateView inflated the placeholder, meaning a job was still running
        // or was cancelled.
        lifecycleScope.launch {
            // fallback path, navigated to if anything below fails
            val showError = getDefaultStartPath()

            try {
                // A failure in either job is rethrown by await and handled by the catch below.
                initialRefreshJob.await()
                navigate(startHomeItemPathJob.await())
                if (accountInfoRepository.shouldShowAccountDiscovery()) {
                    // The flag is marked before the activity starts, so later launches see the
                    // updated value.
                    if (accountDiscoverySeenFlag.get()) {
                        accountDiscoverySeenFlag.markComplete()
                        startActivity(sessionIntentProvider.getStartIntentForAccountDiscovery(requireContext()))
                    }
                }

            } catch (exception: Exception) {
                // When the fragment is already detached, activity is null and the error is dropped
                // without navigating.
                activity?.let {
                    DefaultErrorHandler(it as CytefenActivity)
                            .onError(exception) { navigate(showError) }

                }
            }
        }
    }

    /**
     * Throws NullPointerException when the repository has no path for HOME_DEFAULT_START.
     */
    suspend fun getDefaultStartPath() = homeRepository.lookupPath(CytefenItemId.HOME_DEFAULT_START)!!

    fun displayUnsupportedFilterToast() {
        Toast.makeText(requireContext(), R.string.unsupported_filter_permalink, Toast.LENGTH_LONG).show()
    }

    /**
     * Depends on itemToHighlight, licenseToGrant and isFileLibrary being set, so it must follow
     * completion of startHomeItemPathJob.
     */
    fun navigate(path: List<HomeRepository.HomeItem>) {
        val activity = requireActivity() as HomeActivity
        val navController = findNavController()

        try {
            navigateHomePath(
                homeActivity = activity,
                overrideProvider = overrideProvider,
                accountInfoRepository = accountInfoRepository,
                navController = navController,
                path = path,
                itemToHighlight = itemToHighlight,
                licenseToGrant = licenseToGrant,
                isFileLibrary = isFileLibrary,
            )
        } catch (e: IllegalStateException) {
            // Only IllegalStateException is caught. It is reported, RECENTS is saved as the last
            // root tab, and the generic home action replaces the requested path.
            metricsProvider.reportNonFatal(e, "could not navigate path")
            activity.setLastRootTabViewed(HomeTab.RECENTS)
            navController.navigate(StartFragmentDirections.homeNavAction())
        }
    }

    /**
     * Holds the item to open plus the highlight and license values left after the priority rules.
     */
    data class StartingLocation(val location: CytefenItemId, val itemToHighlight: CytefenItemId?, val licenseToGrant: Long?)

    companion object {
        /**
         * Chooses by priority: a location derived from highlightItem, then NOTIFICATIONS for a
         * pending license, then destinationItem, then OFFLINE when offline forms are enabled
         * without connectivity, then the item for lastRootTabViewed.
         */
        internal suspend fun computeStartingLocation(
                accountInfoRepository: AccountInfoRepository,
                homeRepository: HomeRepository,
                metricsProvider: MetricsProvider,
                networkStatusProvider: NetworkStatusProvider,
                displayUnsupportedFilterToast: () -> Unit,
                destinationItem: CytefenItemId?,
                highlightItem: CytefenItemId?,
                licenseToGrant: Long?,
                lastRootTabViewed: HomeTab?,
        ): StartingLocation {
            // Assigned in every branch; non-null only when the highlight yields a location.
            val itemToHighlight: CytefenItemId?
            val location = if (highlightItem == null) {
                itemToHighlight = null
                null
            } else {
                val path = homeRepository.lookupPath(highlightItem)
                when {
                    // A one-element path means a top-level item, which is highlighted inside
                    // HOME_ALL_ITEMS.
                    path?.size == 1 -> {
                        itemToHighlight = highlightItem
                        CytefenItemId.HOME_ALL_ITEMS
                    }
                    // Elvis binds tighter than >, so a null path counts as size 0 and falls to the
                    // else branch.
                    path?.size ?: 0 > 1 -> {
                        // Example: the path [all items, workspace W, sheet S] has size 3, so index
                        // 1 gives W and S is highlighted inside W.
                        val parentItem = path!![path.size - 2]
                        when (parentItem.type) {
                            CytefenItemType.HOME_ALL_ITEMS -> {
                                itemToHighlight = highlightItem
                                CytefenItemId.HOME_ALL_ITEMS
                            }
                            CytefenItemType.WORKSPACE,
                            CytefenItemType.FOLDER -> {
                                // The cast requires WORKSPACE and FOLDER entries to be
                                // HomeItem.Content; any other subtype would throw
                                // ClassCastException.
                                itemToHighlight = highlightItem
                                (parentItem as HomeRepository.HomeItem.Content).itemId
                            }
                            else -> {
                                // An unexpected parent type is reported and the highlight dropped,
                                // leaving the later rules to pick the location.
                                metricsProvider.reportNonFatal(IllegalStateException(), "parent of highlighted item was unexpected type ${parentItem.type}")
                                itemToHighlight = null
                                null
                            }
                        }
                    }
                    else -> {
                        // An empty path and a missing path differ only in the reported message;
                        // both drop the highlight.
                        if (path != null && path.isEmpty()) {
                            metricsProvider.reportNonFatal(IllegalStateException(), "path to highlighted item was empty")
                        } else {
                            metricsProvider.reportNonFatal(IllegalStateException(), "highlighted item not found in local database")
                        }
                        itemToHighlight = null
                        null
                    }
                }
            }

            // A license affects the location only when the highlight produced none.
            val licenseLocation = if (location != null) {
                null
            } else if (licenseToGrant != null) {
                CytefenItemId.NOTIFICATIONS
            } else {
                null
            }

            // The license is returned only when NOTIFICATIONS was chosen for it. For example, a
            // resolved highlight plus license 42 yields the highlight location and a null license.
            return StartingLocation(
                    location = location
                            ?: licenseLocation
                            ?: when (destinationItem) {
                                // Shows the toast and starts at HOME_DEFAULT_START, so the offline
                                // and tab rules are not consulted.
                                CytefenItemId.UNSUPPORTED_FILTER -> {
                                    displayUnsupportedFilterToast()
                                    CytefenItemId.HOME_DEFAULT_START
                                }
                                else -> destinationItem
                            }
                            ?: if (accountInfoRepository.getOfflineFormsEnabled() && !networkStatusProvider.hasConnectivity) {
                                // Checked only when destinationItem is null; it depends on the
                                // account setting and current connectivity.
                                CytefenItemId.OFFLINE
                            } else null
                            ?: when (lastRootTabViewed) {
                                // A null tab or any unlisted tab maps to HOME_DEFAULT_START, so
                                // the chain always ends non-null.
                                HomeTab.RECENTS -> CytefenItemId.RECENTS
                                HomeTab.FAVORITES -> CytefenItemId.FAVORITES
                                HomeTab.OFFLINE -> CytefenItemId.OFFLINE
                                HomeTab.WORKSPACES -> CytefenItemId.WORKSPACES
                                HomeTab.WORKAPPS -> CytefenItemId.WORKAPPS
                                HomeTab.ITEMS -> CytefenItemId.HOME_ALL_ITEMS
                                HomeTab.NOTIFICATIONS_ALL,
                                HomeTab.NOTIFICATIONS_REQUESTS -> CytefenItemId.NOTIFICATIONS
                                else -> CytefenItemId.HOME_DEFAULT_START
                            },
                    itemToHighlight = itemToHighlight,
                    licenseToGrant = if (licenseLocation != null) licenseToGrant else null
            )
        }
    }
}
