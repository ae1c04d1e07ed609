/*
 * Base class for the home screen's list fragments: it wires a RecyclerView to the fragment's view
 * model and routes item taps, long presses and bottom-sheet actions to navigation, session intents
 * or repository calls. Dependencies arrive through the activity's component in onAttach, and the
 * adapter and create-on-empty flag are built in onViewCreated, so both must exist before onResume
 * reads them. The list comes from the fragment's own viewModel, while refresh requests and the
 * refreshing state go through the HomeActivity's view model. Suspending actions run in lifecycle
 * scopes and send failures to HomeErrorHandler through runAndCheckForErrors.
 */
package com.cytefen.android.home.common

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.snackbar.Snackbar
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.LicenseRequestProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.NetworkStatusProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.R
import com.cytefen.android.home.browse.SubfolderFragmentDirections
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.WorkAppMetricReporter
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.templates.TemplatesRepository
import com.cytefen.android.repositories.workapps.WorkAppsRepository
import com.cytefen.android.templategallery.TemplateGalleryNavigationDirections
import com.cytefen.android.util.PersistentFlagBase
import com.cytefen.android.util.navigateFrom
import com.cytefen.android.ux.ConfirmDialogFragment
import com.cytefen.android.ux.NameChangeDialogFragment
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Suppress("TooManyFunctions")
abstract class HomeFragmentBase : Fragment() {

    /**
     * Assigned in prepareRecyclerView, so reading it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var homeAdapter: HomeAdapterBase<out RecyclerView.ViewHolder>

    /**
     * These lateinit dependencies are read only after onAttach, which passes this fragment to the
     * activity's homeComponent for injection.
     */
    lateinit var homeRepository: HomeRepository
    lateinit var accountInfoRepository: AccountInfoRepository
    lateinit var licenseRequestProvider: LicenseRequestProvider
    lateinit var networkStatusProvider: NetworkStatusProvider
    lateinit var metricsProvider: MetricsProvider
    lateinit var workAppMetricReporter: WorkAppMetricReporter
    lateinit var userSettingsProvider: UserSettingsProvider
    lateinit var sessionIntentProvider: SessionIntentProvider
    lateinit var environmentSettingsProvider: EnvironmentSettingsProvider
    lateinit var templatesRepository: TemplatesRepository
    lateinit var workAppsRepository: WorkAppsRepository

    /**
     * Built in prepareRecyclerView from the default SharedPreferences and read in onResume, which
     * relies on onViewCreated having run first.
     */
    lateinit var throttledCreateOnEmptyFlag: ThrottledCreateOnEmptyFlag

    /**
     * Id to scroll to and briefly highlight once it shows up in a result list; it is cleared only
     * after a list contains it, so it waits for later emissions until then.
     */
    var itemToHighlight: CytefenItemId? = null

    /**
     * Null means snackbars anchor to the bottom navigation view instead.
     */
    abstract val fab: View?

    abstract val fragmentNavigationId: Int

    abstract val refreshingProgressBar: ProgressBar

    abstract val recyclerView: RecyclerView

    abstract val rootView: View

    abstract val swipeContainer: SwipeRefreshLayout

    /**
     * Per-fragment view model that supplies the list and tracks metrics; refresh requests and the
     * refreshing state use the HomeActivity's view model instead.
     */
    abstract val viewModel: HomeViewModelBase

    companion object {
        private const val THROTTLED_CREATE_EMPTY_FLAG_NAME = "features.home.throttledcreateonempty"
    }

    /**
     * Persisted flag that decides whether an empty, connected home screen may auto-open onboarding
     * or the template gallery.
     */
    class ThrottledCreateOnEmptyFlag(
        preferences: SharedPreferences
    ) : PersistentFlagBase(preferences) {
        override val flagName: String = THROTTLED_CREATE_EMPTY_FLAG_NAME
        /**
         * One day, i.e. 24 × 60 × 60 × 1000 = 86,400,000 ms, after each snooze.
         */
        override val snoozeDurationMillis: Long?
            get() = TimeUnit.DAYS.toMillis(1)
        override val clearOnLogout: Boolean = true
    }

    // Fragment overrides

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host is not a HomeActivity; every subclass depends on this host.
        val activity = requireActivity() as HomeActivity
        activity.homeComponent.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before observeLiveData assigns items to it.
        prepareRecyclerView()
        observeLiveData()
    }

    fun prepareRecyclerView() {
        homeAdapter = createRecycleViewAdapter()

        val context = requireContext()
        // Created here rather than in onAttach because it needs a context and must be ready before
        // onResume.
        throttledCreateOnEmptyFlag = ThrottledCreateOnEmptyFlag(PreferenceManager.getDefaultSharedPreferences(context))

        recyclerView.adapter = homeAdapter
        recyclerView.layoutManager = LinearLayoutManager(context)

        swipeContainer.setOnRefreshListener {
            // The pull gesture's spinner is cleared at once; the results observer also clears it
            // whenever a list arrives.
            swipeContainer.isRefreshing = false
            val event = MetricsEvents.makeUIAction(Action.REFRESH)
            metricsProvider.reportEvent(event)
            refreshRecyclerViewContent(forceRefresh = true)
        }
    }

    /**
     * Passes the negation of forceRefresh, so a user pull (true) sends false and the onResume
     * refresh (false) sends true.
     */
    open fun refreshRecyclerViewContent(forceRefresh: Boolean) {
        (requireActivity() as HomeActivity).viewModel.launchRefresh(!forceRefresh)
    }

    open fun createRecycleViewAdapter(): HomeAdapterBase<out RecyclerView.ViewHolder> {
        // Each callback records its metric first, then delegates to the overridable handlers on
        // this fragment.
        val onItemClickListener = object : HomeAdapterBase.CytefenItemClickListener {
            override fun onItemClick(obj: HomeViewModelItem.Object) {
                viewModel.trackHomeItemClickMetrics(obj)
                this@HomeFragmentBase.onItemClick(obj)
            }

            override fun onItemLongClick(obj: HomeViewModelItem.Object) {
                viewModel.trackHomeItemContextInteractionMetrics(Action.LONG_PRESS, obj)
                this@HomeFragmentBase.onItemLongClick(obj)
            }

            override fun onOpenContextMenu(obj: HomeViewModelItem.Object) {
                viewModel.trackHomeItemContextInteractionMetrics(
                    Action.TAP_CONTEXT_MENU,
                    obj
                )
                // The context-menu button takes the same path as a long press; only the metric
                // action differs.
                this@HomeFragmentBase.onItemLongClick(obj)
            }
        }

        // Both predicate arguments return false for collection items and true for everything else.
        return HomeAdapter(
            accountInfoRepository,
            metricsProvider,
            onItemClickListener,
            { obj -> !isCollectionItem(obj) },
            { obj -> !isCollectionItem(obj) }
        )
    }

    fun isCollectionItem(obj: HomeViewModelItem.Object) =
        obj.cytefenItemId.itemType == CytefenItemType.COLLECTION

    open fun observeRefreshingState() {
        // Collected only while the fragment is at least STARTED, so no refreshing-state updates
        // reach a stopped view.
        viewLifecycleOwner.lifecycleScope.launch {

            val refreshingStateFlow = (requireActivity() as HomeActivity)
                .viewModel
                .refreshingStateFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)

            refreshingStateFlow.collect(RefreshingStateCollector(this@HomeFragmentBase))
        }

        // The draft-saved flow uses RESUMED, a stricter state than the refreshing flow.
        viewLifecycleOwner.lifecycleScope.launch {
            val draftFormSavedFlow = viewModel.draftFormSavedFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)

            draftFormSavedFlow.collect(FormDraftSavedCollector(this@HomeFragmentBase))
        }
    }

    private fun observeLiveData() {
        viewModel.resultsLiveData.observe(viewLifecycleOwner) {
            // A null emission leaves the current items in place but still clears the swipe spinner
            // below.
            it?.let { list ->
                homeAdapter.items = list

                // indexOfFirst returns -1 when nothing matches, which equals
                // RecyclerView.NO_POSITION; e.g. a match at index 3 scrolls to 3 and highlights
                // it, while a miss keeps itemToHighlight for the next list.
                itemToHighlight?.let { cytefenItemId ->
                    val indexToHighlight =
                        list.indexOfFirst { homeViewModelItem ->
                            homeViewModelItem is HomeViewModelItem.Object && homeViewModelItem.cytefenItemId == cytefenItemId
                        }

                    if (indexToHighlight != RecyclerView.NO_POSITION) {
                        recyclerView.scrollToPosition(indexToHighlight)
                        (recyclerView.adapter as HomeAdapter).highlightedItemId = cytefenItemId

                        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                            clearHighlightAfterDelay()
                        }
                        itemToHighlight = null
                    }
                }
            }

            swipeContainer.isRefreshing = false
        }

        observeRefreshingState()
    }

    override fun onResume() {
        super.onResume()

        // Runs in the fragment's lifecycleScope rather than the view's, on every resume.
        lifecycleScope.launch {
            // Auto-navigation is considered only when the repository is empty and the device is
            // online; otherwise the list is refreshed normally.
            if (homeRepository.isEmpty() && networkStatusProvider.hasConnectivity) {

                // If the flag allows it, it is snoozed for a day before navigating, so returning
                // to an empty home screen within that day refreshes instead of navigating again.
                if (throttledCreateOnEmptyFlag.get()) {
                    throttledCreateOnEmptyFlag.snooze()

                    if (accountInfoRepository.shouldShowOnboarding()) {
                        findNavController().navigateFrom(fragmentNavigationId, R.id.onboarding_start_action)
                    } else {
                        findNavController().navigateFrom(fragmentNavigationId, R.id.template_gallery_start_action)
                    }

                } else {
                    refreshRecyclerViewContent(forceRefresh = false)
                }
                return@launch
            }

            refreshRecyclerViewContent(forceRefresh = false)
        }
    }

    // Click Handlers

    open fun onItemClick(obj: HomeViewModelItem.Object) {
        val id = obj.cytefenItemId

        // Dispatches on the item's type string; unknown types are reported as a non-fatal error
        // and ignored.
        when (id.type) {
            "workapp",
            "sight",
            "report",
            "sheet",
            -> {
                startActivity(sessionIntentProvider.getStartIntent(requireContext(), id))
            }
            "folder" -> {
                findNavController().navigateFrom(
                    fragmentNavigationId,
                    SubfolderFragmentDirections.subfolderAction(obj.title, obj)
                )
            }
            "template" -> {
                onLaunchUserTemplate(obj)
            }
            "workspace" -> {
                handleWorkspaceNavigation(obj)
            }
            "collection" -> {
                val title = obj.title
                // Collections need their containing workspace id; a missing one throws
                // IllegalStateException with the given message.
                val workspaceId = checkNotNull(obj.workspaceItemId?.stringId) { "workspaceItemId is null" }
                findNavController().navigateFrom(
                    fragmentNavigationId,
                    SubfolderFragmentDirections.collectionAction(
                        title, workspaceId, obj.cytefenItemId.stringId
                    )
                )
            }
            "form" -> {
                startActivity(
                    sessionIntentProvider.getStartIntentForForm(
                        requireContext(),
                        id,
                        obj.formQueryParams
                    )
                )
            }

            else -> metricsProvider.reportNonFatal(
                IllegalStateException(),
                "onItemClick called for unsupported type %s",
                obj.cytefenItemId.itemType.name
            )
        }
    }

    /**
     * Open so subclasses can send workspaces elsewhere; the default treats them like folders.
     */
    @Suppress("OpenForTesting")
    open fun handleWorkspaceNavigation(obj: HomeViewModelItem.Object) {
        findNavController().navigateFrom(
            fragmentNavigationId,
            SubfolderFragmentDirections.subfolderAction(obj.title, obj)
        )
    }

    open fun onItemLongClick(obj: HomeViewModelItem.Object) {
        // Looking up the item's bottom-sheet content suspends, so it runs in a coroutine.
        lifecycleScope.launch { lookupAndShowBottomSheet(obj) }
    }

    fun showBottomSheetForItem(
        item: HomeViewModelItem.Object,
        bottomSheetViewModel: HomeBottomSheetViewModel
    ) {
        // The action callback calls runAndCheckForErrors directly, so it runs as a suspending
        // lambda; every branch returns true.
        val bottomSheetDialogFragment =
            HomeItemBottomSheetFragment.newInstance(
                bottomSheetViewModel
            ) { action ->
                viewModel.trackBottomSheetActionMetrics(action, item)
                when (action) {
                    HomeBottomSheetAction.CreateFromTemplate -> {
                        onLaunchUserTemplate(item)
                    }
                    HomeBottomSheetAction.Duplicate -> onDuplicateSheet(item)
                    HomeBottomSheetAction.Rename -> {
                        // Renaming suspends, so it is launched from the dialog's result callback.
                        NameChangeDialogFragment.newInstance(
                            R.string.bottom_sheet_action_rename,
                            defaultValue = item.title
                        ) { newName, _ ->
                            lifecycleScope.launch { renameItemWithErrorCheck(newName, item) }
                        }.show(parentFragmentManager, "name_dialog")
                    }
                    HomeBottomSheetAction.Delete -> {
                        ConfirmDialogFragment.newInstance(
                            null,
                            getString(R.string.delete_home_item, item.title),
                            getString(R.string.delete)
                        ) {
                            // Only deletion passes true, which dismisses the activity's active
                            // dialog on success or failure.
                            lifecycleScope.launch { runAndCheckForErrors(true) { deleteItemAction(item) } }
                        }.show(parentFragmentManager, "confirmation_dialog")
                    }
                    HomeBottomSheetAction.CreateSheet -> {
                        // A non-null workspace id tells the template gallery that the item lives
                        // in a workspace.
                        val hasWorkspace = item.workspaceItemId != null
                        val templateItemId = item.cytefenItemId

                        findNavController().navigateFrom(
                            fragmentNavigationId,
                            TemplateGalleryNavigationDirections.templateGalleryStartAction(
                                templateItemId,
                                hasWorkspace
                            )
                        )
                    }
                    HomeBottomSheetAction.Send -> {
                        requireActivity().startActivity(
                            sessionIntentProvider.getStartIntentForSend(
                                requireContext(),
                                item.cytefenItemId
                            )
                        )
                    }
                    HomeBottomSheetAction.Share -> {
                        requireActivity().startActivity(
                            sessionIntentProvider.getStartIntentForShare(
                                requireContext(),
                                item.cytefenItemId,
                                null,
                                null
                            )
                        )
                    }

                    HomeBottomSheetAction.Favorite -> runAndCheckForErrors(false) { addFavorite(item) }
                    HomeBottomSheetAction.Unfavorite -> runAndCheckForErrors(false) { removeFavorite(item) }
                    HomeBottomSheetAction.Hide -> runAndCheckForErrors(false) { hideItem(item) }

                    is HomeBottomSheetAction.OfflineItemHomeBottomSheetAction -> {
                        // isOffline true means the item is already offline, so this action removes
                        // it; otherwise it is made available offline.
                        if (action.isOffline) {
                            runAndCheckForErrors(false) { makeItemUnavailableOffline(item) }
                        } else {
                            val hasConnectivity = networkStatusProvider.hasConnectivity
                            val cytefenActivity = (requireActivity() as CytefenActivity)

                            // Without connectivity, a snackbar is shown and nothing is downloaded
                            // or displayed as progress.
                            if (!hasConnectivity) {
                                val message = getString(R.string.offline_make_form_available_offline_no_connection)
                                displaySnackbar(message)
                                return@newInstance true
                            }

                            val progressText = getString(R.string.offline_make_form_available_offline_progress_dialog)
                            // Shown before the download starts, with makeItemAvailableOffline
                            // receiving the same activity.
                            cytefenActivity.showDelayedProgress(progressText, null)

                            runAndCheckForErrors(false) { makeItemAvailableOffline(item, cytefenActivity) }
                        }
                    }
                }

                return@newInstance true
            }

        showBottomSheet(bottomSheetDialogFragment)
    }

    fun showBottomSheet(fragment: BottomSheetDialogFragment) {
        // Bottom sheets are dropped if the fragment is below STARTED or detached, which avoids
        // showing them on a stopped or finished host.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        ((activity ?: return) as HomeActivity)
            .showBottomSheet(fragment)
    }

    fun onLaunchUserTemplate(obj: HomeViewModelItem.Object) {
        lifecycleScope.launch {
            // An IllegalStateException from the permission check is reported and ends the launch
            // without any dialog.
            val isCreationAllowed = try {
                viewModel.isTemplateCreationAllowed(obj)
            } catch (e: IllegalStateException) {
                metricsProvider.reportNonFatal(e, "containing workspace not found in repository")
                return@launch
            }
            // Stops if the coroutine was cancelled during the suspending check, e.g. because the
            // fragment was destroyed.
            if (!isActive) return@launch

            if (isCreationAllowed) {
                // The completion callback refreshes the list through refreshIfAttached.
                launchUserTemplate(
                    this@HomeFragmentBase,
                    lifecycleScope,
                    homeRepository,
                    sessionIntentProvider,
                    licenseRequestProvider,
                    environmentSettingsProvider,
                    obj.title,
                    obj.cytefenItemId,
                    { refreshIfAttached() }
                )
            } else {
                // Without permission, an alert with a single OK button is shown; the button's
                // listener does nothing beyond dismissing.
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.home_template_no_permissions_title)
                    .setMessage(R.string.home_template_no_permissions_body)
                    .setPositiveButton(android.R.string.ok) { _, _ -> }
                    .create()
                    .show()
            }
        }
    }

    fun onDuplicateSheet(obj: HomeViewModelItem.Object) {
        duplicateSheet(
            this,
            lifecycleScope,
            homeRepository,
            sessionIntentProvider,
            licenseRequestProvider,
            environmentSettingsProvider,
            obj.title,
            obj.cytefenItemId
        ) {
            // The completion may run after detachment, so the refresh is skipped when no activity
            // is attached.
            if (activity != null) {
                refreshRecyclerViewContent(forceRefresh = true)
            }
        }
    }

    /**
     * Returns without running the action if the fragment is already detached; any Exception from
     * the action goes to HomeErrorHandler, which can call refreshAfterErrorCheck.
     */
    suspend fun runAndCheckForErrors(dismissActiveDialog: Boolean, action: suspend () -> Unit) {
        val activity = (activity ?: return) as HomeActivity
        try {
            action()

            // Dismissal happens on both the success path and the failure path so the dialog never
            // outlives the action.
            if (dismissActiveDialog) {
                activity.dismissActiveDialog()
            }
        } catch (e: Exception) {

            if (dismissActiveDialog) {
                activity.dismissActiveDialog()
            }

            val handler = HomeErrorHandler(
                requireActivity() as CytefenActivity,
                licenseRequestProvider,
                { refreshAfterErrorCheck() }
            )

            handler.onError(e, null)
        }
    }

    fun displaySnackbar(message: String, duration: Int = Snackbar.LENGTH_LONG) {
        // Anchoring keeps the snackbar above the floating action button, or above the bottom
        // navigation view when there is no fab.
        Snackbar.make(rootView, message, duration).also {
            if (fab != null) it.anchorView = fab
            else it.setAnchorView(R.id.bottom_nav_view)
        }.show()
    }
}
