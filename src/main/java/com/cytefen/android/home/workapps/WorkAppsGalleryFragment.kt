/*
 * Shows the work-apps tab of the home screen as a grid of app tiles, and rebuilds the grid adapter
 * whenever the view model's work-app list changes or the recycler's usable width stops matching
 * the adapter's tile size. Dependencies come from the hosting HomeActivity's component in
 * onAttach, before onViewCreated sets up listeners, flows and the profile image. The refresh
 * trigger and refreshing state belong to the activity's view model, which this fragment shares.
 * The fragment's own view model supplies the app list and a draft-saved signal. Tapping a tile
 * reports metrics and starts the session intent for that app.
 */
package com.cytefen.android.home.workapps

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.appswitcher.AppsGridAdapter
import com.cytefen.android.appswitcher.WorkAppsAdapterItem
import com.cytefen.android.appswitcher.setupRecyclerForAppSwitcher
import com.cytefen.android.framework.di.ViewModelFactory
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.HomeTab
import com.cytefen.android.home.R
import com.cytefen.android.home.common.createLoadProfileImageJob
import com.cytefen.android.home.common.createSimpleBottomNavListener
import com.cytefen.android.home.databinding.HomeWorkappsFragmentBinding
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.metrics.TapWorkAppInGalleryEvent
import com.cytefen.android.metrics.WorkAppMetricReporter
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.imagemap.ImageMapRepository
import com.cytefen.android.util.navigateFrom
import com.cytefen.android.util.viewBinding
import javax.inject.Inject
import kotlinx.coroutines.launch

class WorkAppsGalleryFragment : Fragment() {

    @Inject
    lateinit var metricsProvider: MetricsProvider

    @Inject
    lateinit var userSettingsProvider: UserSettingsProvider

    @Inject
    lateinit var imageMapRepository: ImageMapRepository

    @Inject
    lateinit var accountInfoRepository: AccountInfoRepository

    @Inject
    lateinit var workAppMetricReporter: WorkAppMetricReporter

    @Inject
    lateinit var sessionIntentProvider: SessionIntentProvider

    /**
     * Delegated view binding, assigned in onCreateView and read by every view-touching method, so
     * those methods are only valid while the view exists.
     */
    var binding: HomeWorkappsFragmentBinding by viewBinding()

    /**
     * Built lazily through the activity's component, so first access requires the host activity to
     * be a HomeActivity.
     */
    val viewModel by viewModels<WorkAppsGalleryViewModel> {
        ViewModelFactory(this) {
            (requireActivity() as HomeActivity).homeComponent.workAppsGalleryViewModelFactory().create()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as HomeActivity).homeComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = HomeWorkappsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reported on each view creation, including after returning from back stack navigation.
        metricsProvider.reportScreen(MetricsScreen.NEW_HOME_WORKAPPS)

        prepareListeners()
        prepareSwipeListener()
        // Registered after the layout listener; an observed value arriving before the first layout
        // does nothing because updateRecycler returns early on zero width.
        observeLiveData()
        prepareProfileImage()
    }

    override fun onResume() {
        super.onResume()

        (requireActivity() as HomeActivity).viewModel.launchRefresh(setRefreshing = true)
        (requireActivity() as HomeActivity).setLastRootTabViewed(HomeTab.WORKAPPS)
        // Re-registered on every resume, so the activity's bottom navigation targets this tab's
        // destination while it is in front.
        prepareBottomNavMenu()
    }

    /**
     * Each call creates a new adapter with a fresh tile size and the current list rather than
     * updating the existing adapter.
     */
    @Suppress("UNCHECKED_CAST") // live data value is cast to the adapter's item type
    fun updateRecycler() {
        val width = binding.recyclerView.width
        // Width is 0 until the first layout pass; the layout-change listener calls this again once
        // a real width exists.
        if (width == 0) {
            return
        }

        // sets up with proper spacing
        val size = setupRecyclerForAppSwitcher(binding.recyclerView, width)

        // A null list value gives an empty grid.
        val adapter = AppsGridAdapter(requireContext(), viewModel.workAppsLiveData.value as List<WorkAppsAdapterItem>? ?: listOf(), size, userSettingsProvider)
        // Runs on tile taps and reports both metrics before starting the activity.
        adapter.onItemClicked = { workAppHomeItem ->

            if (WorkAppData.AppType.PORTFOLIO == workAppHomeItem.appType) {
                // Only portfolio apps get this extra UI action; every tap is logged below.
                metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.WORKAPPS_PORTFOLIO_GALLERY_ITEM_TAPPED))
            }
            workAppMetricReporter.log(TapWorkAppInGalleryEvent(workAppHomeItem.appId))

            startActivity(sessionIntentProvider.getStartIntent(requireContext(), CytefenItemId(workAppHomeItem.appId, CytefenItemType.WORKAPP)))
        }

        // Posting defers the adapter swap until after the current layout pass, which may itself
        // have triggered this call.
        binding.recyclerView.post {
            // Check if fragment is still visible when the post returns
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                binding.recyclerView.adapter = adapter
            }
        }
        // Don't clip children to the padding
        binding.recyclerView.clipToPadding = false
    }

    private fun prepareProfileImage() {
        createLoadProfileImageJob(lifecycleScope, imageMapRepository, metricsProvider, accountInfoRepository, binding.settingsButton)
    }

    fun prepareListeners() {
        binding.settingsButton.setOnClickListener { findNavController().navigateFrom(R.id.workapps_dest, R.id.settings_action) }
        // rebuild the grid via updateRecycler() whenever the available width no longer matches the adapter's tile size
        with(binding.recyclerView) {
            // For example, left 0, right 1080 and 16 px padding on each side give availableWidth
            // 1048. If the adapter's tile size was computed for 1048, nothing happens. A rotation
            // changes right and forces a rebuild. With no adapter yet, null never equals the
            // width, so the first layout always builds the grid.
            addOnLayoutChangeListener { _, left, _, right, _, _, _, _, _ ->
                val horizontalMargins = paddingLeft + paddingRight
                val availableWidth = right - (left + horizontalMargins)
                if ((adapter as? AppsGridAdapter)?.tileSize?.availableWidth != availableWidth) {
                    updateRecycler()
                }
            }
        }
    }

    fun prepareSwipeListener() {
        // The swipe spinner is cleared at once; refresh progress is shown by the separate progress
        // bar driven by refreshingStateFlow.
        binding.swipeContainer.setOnRefreshListener {
            binding.swipeContainer.isRefreshing = false
            metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.REFRESH))
            (requireActivity() as HomeActivity).viewModel.launchRefresh(setRefreshing = false)
        }

        // show the progress bar and disable swiping while a refresh is running
        viewLifecycleOwner.lifecycleScope.launch {
            (requireActivity() as HomeActivity).viewModel.refreshingStateFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED).collect { refreshing ->
                    binding.refreshingProgressBar.visibility = if (refreshing) View.VISIBLE else View.INVISIBLE
                    binding.swipeContainer.isEnabled = !refreshing
                }
        }

        // Collected only while RESUMED, so the snackbar appears only while this tab is in front,
        // anchored above the bottom navigation view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.draftFormSavedFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.RESUMED).collect {
                    val snackbar = Snackbar.make(
                        binding.recyclerView,
                        R.string.snackbar_form_saved,
                        Snackbar.LENGTH_SHORT,
                    )
                    snackbar.setAnchorView(R.id.bottom_nav_view).show()
                }
        }
    }

    private fun observeLiveData() {
        // Bound to the view lifecycle so observations stop when the view is destroyed, not when
        // the fragment is.
        viewModel.workAppsLiveData.observe(viewLifecycleOwner) {
            updateRecycler()
        }
    }

    private fun prepareBottomNavMenu() {
        (requireActivity() as HomeActivity).setOnBottomNavigationListener(
            createSimpleBottomNavListener(findNavController(), R.id.workapps_dest),
        )
    }
}
