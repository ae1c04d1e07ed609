/*
 * Shows the contents of one workspace or folder, passed in through navigation arguments, on top of
 * HomeFragmentBase. The base class reaches the list, swipe container, progress bar and button
 * through the overridden view properties. The view model is built from the saved state handle and
 * the navigated item. The fragment observes the view model's LiveData to set the toolbar logo and
 * titles, the empty states and the button visibility. Refreshing goes through the base class in
 * the gov environment and through the view model's own refresh call and state flow otherwise.
 * Injection runs in onAttach, before any view work, and the bottom navigation listener is set
 * again on every resume.
 */
package com.cytefen.android.home.browse

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.NavigationUI
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.MaterialToolbar
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.di.ViewModelFactory
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.R
import com.cytefen.android.home.common.HomeFragmentBase
import com.cytefen.android.home.common.HomeViewModelItem
import com.cytefen.android.home.databinding.HomeSubfolderFragmentBinding
import com.cytefen.android.home.databinding.ParentAndChildNamesToolbarTitleBinding
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.templategallery.TemplateGalleryNavigationDirections
import com.cytefen.android.util.navigateFrom
import com.cytefen.android.util.popEntireBackstack
import com.cytefen.android.util.viewBinding
import kotlinx.coroutines.launch

class SubfolderFragment : HomeFragmentBase() {

    /**
     * Used as the source destination for the navigateFrom calls made by the button and the search
     * menu item.
     */
    override val fragmentNavigationId: Int = R.id.subfolder_dest
    val safeArgs: SubfolderFragmentArgs by navArgs()

    var binding: HomeSubfolderFragmentBinding by viewBinding()
    private var toolbarBinding: ParentAndChildNamesToolbarTitleBinding by viewBinding()

    /**
     * The factory runs lazily on first access of viewModel, so the fragment must be attached by
     * then. safeArgs.homeItem is the workspace or folder this screen displays.
     */
    override val viewModel: SubfolderViewModel by viewModels {
        ViewModelFactory(this) { savedStateHandle ->
            val homeComponent = (requireActivity() as HomeActivity).homeComponent
            homeComponent.subfolderViewModelFactory().create(savedStateHandle, safeArgs.homeItem)
        }
    }

    /**
     * These getters read binding, so they are usable only after onCreateView has set it.
     */
    override val recyclerView: RecyclerView
        get() = binding.recyclerView

    override val swipeContainer: SwipeRefreshLayout
        get() = binding.swipeContainer

    override val refreshingProgressBar: ProgressBar
        get() = binding.refreshingProgressBar

    override val fab: View
        get() = binding.fab

    override val rootView: View
        get() = binding.root

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as HomeActivity).homeComponent.inject(this)
        // Copies the navigation argument into the inherited itemToHighlight field.
        itemToHighlight = safeArgs.itemToHighlight
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected below would not be
        // invoked.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = HomeSubfolderFragmentBinding.inflate(inflater, container, false)
        // The toolbar title views live inside collection_toolbar in the inflated layout, so this
        // bind must follow the inflate above.
        toolbarBinding = ParentAndChildNamesToolbarTitleBinding.bind(binding.root.findViewById(R.id.collection_toolbar))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Ends the load trace once the subfolder view exists.
        FirebaseReporter.stopTrace(UILabel.HOME_LOAD_UI_AVAILABLE)

        observeLiveData()
        prepareToolbar()
        prepareButtons()
        reportMetricsScreen()
    }

    override fun refreshRecyclerViewContent(forceRefresh: Boolean) {
        // Outside the gov environment, the activity view model's onRefreshException is passed in,
        // so refresh failures go through the activity's handling.
        if (environmentSettingsProvider.isGovEnvironment()) {
            super.refreshRecyclerViewContent(forceRefresh)
        } else {
            val onRefreshException = (requireActivity() as HomeActivity).viewModel.onRefreshException
            viewModel.refreshSubfolderItems(onRefreshException)
        }
    }

    override fun observeRefreshingState() {
        if (environmentSettingsProvider.isGovEnvironment()) {
            super.observeRefreshingState()
        } else {
            // The coroutine is tied to the view lifecycle, and flowWithLifecycle only collects
            // while the fragment lifecycle is at least STARTED.
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.refreshingSubfolderItemsStateFlow
                    .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                    .collect { refreshing ->
                        refreshingProgressBar.visibility = if (refreshing) View.VISIBLE else View.INVISIBLE
                        // Pulling to refresh is disabled while a refresh runs. INVISIBLE keeps the
                        // bar's layout space when idle.
                        swipeContainer.isEnabled = !refreshing
                    }
            }
        }
    }

    private fun observeLiveData() {
        // the pair holds the current item first and its parent second
        viewModel.parentAndChildItemsLiveData.observe(viewLifecycleOwner) {
            // The pair's first element is the child and its second is the parent, hence the
            // swapped order in this call.
            prepareTitle(it.second, it.first)
        }
        viewModel.showWorkspaceEmptyStateLiveData.observe(viewLifecycleOwner) {
            // The workspace and folder empty-state groups are toggled independently by their own
            // LiveData.
            binding.inworkspaceEmptyGroup.isVisible = it
        }
        viewModel.showFolderEmptyStateLiveData.observe(viewLifecycleOwner) {
            binding.infolderEmptyGroup.isVisible = it
        }
        viewModel.fabVisibleLiveData.observe(viewLifecycleOwner) {
            binding.fab.isVisible = it
        }
    }

    private fun prepareToolbar() {
        val materialToolbar = binding.materialToolbar
        // Setting this toolbar as the support action bar after the navigation setup makes it the
        // host for the options menu inflated below.
        NavigationUI.setupWithNavController(materialToolbar, findNavController())
        (requireActivity() as AppCompatActivity).setSupportActionBar(binding.materialToolbar)
    }

    fun prepareTitle(parent: HomeViewModelItem.Object?, child: HomeViewModelItem.Object) {
        // update the collection image
        val logo = when (child.cytefenItemId.itemType) {
            CytefenItemType.WORKSPACE -> R.drawable.ic_workspace_ursa
            CytefenItemType.FOLDER -> R.drawable.ic_folder_ursa
            else -> null
        }
        setLogo(binding.materialToolbar, logo)

        toolbarBinding.parentName.apply {
            text = parent?.title
            // A null parent hides the parent line with GONE, so only the child title shows.
            visibility = if (parent == null) View.GONE else View.VISIBLE
        }
        toolbarBinding.childName.text = child.title
    }

    fun setLogo(toolbar: MaterialToolbar, @DrawableRes drawableRes: Int?) {
        val drawable = drawableRes?.let { ResourcesCompat.getDrawable(toolbar.resources, it, toolbar.context.theme) }
        toolbar.logo = drawable
        // NOTE: override the default title margin to put space between the logo and title
        toolbar.titleMarginStart = if (drawableRes == null) 0 else toolbar.resources.getDimensionPixelSize(R.dimen.lodestar_spacing_xx_small)
        toolbar.setContentInsetStartWithNavigation(if (drawableRes == null) -1 else 0)
    }

    fun prepareButtons() {
        binding.fab.setOnClickListener {
            // When offline, an error alert is shown instead of navigating.
            if (networkStatusProvider.hasConnectivity) {
                // The second argument is true only when the home item has a workspaceItemId.
                val action = TemplateGalleryNavigationDirections.templateGalleryStartAction(safeArgs.homeItem.cytefenItemId, safeArgs.homeItem.workspaceItemId != null)
                findNavController().navigateFrom(fragmentNavigationId, action)
            } else {
                (requireActivity() as CytefenActivityBase)
                    .errorAlert(getString(R.string.error_device_offline), null)
            }
        }
    }

    private fun reportMetricsScreen() {
        // The when yields the screen to report. Other item types return early, so no screen is
        // reported for them.
        when (safeArgs.homeItem.cytefenItemId.itemType) {
            CytefenItemType.WORKSPACE -> MetricsScreen.WORKSPACE
            CytefenItemType.FOLDER -> MetricsScreen.WORKSPACE_FOLDER
            else -> return
        }.also {
            metricsProvider.reportScreen(it)
        }
    }

    override fun onResume() {
        super.onResume()

        // Button visibility is recomputed on every resume.
        lifecycleScope.launch {
            viewModel.refreshFabVisibility()
        }

        // The listener is registered again on each resume, so the activity's bottom navigation
        // drives this fragment's nav controller.
        prepareBottomNavMenu()
    }

    fun prepareBottomNavMenu() {
        (requireActivity() as HomeActivity).setOnBottomNavigationListener {
            val navController = findNavController()
            // Each of the four tabs clears the whole back stack and then navigates, leaving the
            // tab as the only entry. True marks the item as handled, and false leaves any other id
            // unhandled.
            when (it.itemId) {
                R.id.home_dest -> {
                    navController.popEntireBackstack()
                    navController.navigate(R.id.home_dest)
                    true
                }
                R.id.browse_dest -> {
                    navController.popEntireBackstack()
                    navController.navigate(R.id.browse_dest)
                    true
                }
                R.id.workapps_dest -> {
                    navController.popEntireBackstack()
                    navController.navigate(R.id.workapps_dest)
                    true
                }
                R.id.notifications_dest -> {
                    navController.popEntireBackstack()
                    navController.navigate(R.id.notifications_dest)
                    true
                }
                else -> {
                    false
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.subfolder_fragment_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_overflow -> {
                // Returns true immediately. The coroutine fetches a fresh container item and shows
                // its bottom sheet only when the result is non-null.
                lifecycleScope.launch {
                    viewModel.getUpdatedContainerItem()?.let { updatedItem ->
                        showBottomSheetForItem(updatedItem, viewModel.getBottomSheetViewModel(requireContext(), updatedItem, safeArgs.homeItem))
                    }
                }
                true
            }
            R.id.menu_search -> {
                findNavController().navigateFrom(fragmentNavigationId, R.id.search_action)
                true
            }
            else -> {
                // Any other id falls back to the base implementation.
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onItemLongClick(item: HomeViewModelItem.Object) {
        // The base long-click handling runs first. This override then only adds the metrics report
        // below.
        super.onItemLongClick(item)

        // Track the context menu opening for Home > {Workspaces|All Sheets}.

        lifecycleScope.launch {
            val homePath = try {
                // The path is looked up from the parent of the displayed item. On failure the
                // error goes to DefaultErrorHandler if an activity is still attached, and no
                // metric is sent.
                homeRepository.lookupPath(safeArgs.homeItem.parentItemId)
            } catch (e: Exception) {
                activity?.let { DefaultErrorHandler(it as CytefenActivity).onError(e, null) }
                return@launch
            }
            // The first path element's type picks the label: HOME_WORKSPACES reports
            // HOME_WORKSPACES and HOME_ALL_ITEMS reports HOME_SHEETS. Any other type, or a null or
            // empty path, is reported as a non-fatal with that type.
            when (homePath?.firstOrNull()?.type) {
                CytefenItemType.HOME_WORKSPACES -> {
                    MetricsEvents.makeUIAction(Action.ITEM_CONTEXT_MENU_OPENED, Label.HOME_WORKSPACES).also {
                        metricsProvider.reportEvent(it)
                    }
                }
                CytefenItemType.HOME_ALL_ITEMS -> {
                    MetricsEvents.makeUIAction(Action.ITEM_CONTEXT_MENU_OPENED, Label.HOME_SHEETS).also {
                        metricsProvider.reportEvent(it)
                    }
                }
                else -> {
                    metricsProvider.reportNonFatal(IllegalStateException(), "unexpected root container of type %s", homePath?.firstOrNull()?.type)
                }
            }
        }
    }
}
