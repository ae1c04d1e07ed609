/*
 * Shows one collection's pages in a Compose list under a toolbar titled with the workspace and
 * collection names, with menu actions for switching collection and for search. The view model's
 * collectionListStateFlow feeds three separate collectors: the Compose content, observeData for
 * the toolbar text and errors, and a menu collector that shows or hides the collection selector.
 * Tapped pages open a session for an item id or an external URL, and picking a peer collection in
 * the popup goes back through viewModel.onCollectionSelected. Injection in onAttach must happen
 * before onViewCreated reads metricsProvider, and the bindings from onCreateView must exist before
 * observeData writes to the toolbar.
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
import android.widget.PopupMenu
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.NavigationUI
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.di.ViewModelFactory
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.R
import com.cytefen.android.home.common.HomeViewModelItem
import com.cytefen.android.home.databinding.CollectionFragmentBinding
import com.cytefen.android.home.databinding.ParentAndChildNamesToolbarTitleBinding
import com.cytefen.android.home.ui.HomeItemsDisplay
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.util.navigateFrom
import com.cytefen.android.util.viewBinding
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Renders the contents of a collection.
 */
class CollectionFragment : Fragment(), MenuProvider {

    // Delegate to handle inflation and disposal of a ViewBinding.
    private var binding: CollectionFragmentBinding by viewBinding()
    /**
     * Bound in onCreateView to the toolbar title views found inside the main binding's root, so it
     * is only valid after binding is inflated.
     */
    private var toolbarBinding: ParentAndChildNamesToolbarTitleBinding by viewBinding()

    // View model created through the home component's factory.
    private val viewModel: CollectionViewModel by viewModels {
        // The factory lambda runs only on the first access to viewModel. It needs the host to be a
        // HomeActivity and reads workspaceId and initialCollectionId from the navigation
        // arguments.
        ViewModelFactory(this) { _ ->
            (requireActivity() as HomeActivity).homeComponent
                .collectionViewModelFactory()
                .create(safeArgs.workspaceId, safeArgs.initialCollectionId)
        }
    }

    // Generated Safe Args class with values passed in from the NavHost & NavGraph.
    private val safeArgs: CollectionFragmentArgs by navArgs()

    // Collector that keeps the current menu's selector item in sync with the state.
    private var menuStateJob: Job? = null

    /**
     * Both lateinit fields are filled by homeComponent.inject in onAttach, and reading either one
     * before that throws UninitializedPropertyAccessException.
     */
    @Inject lateinit var metricsProvider: MetricsProvider
    @Inject lateinit var sessionIntentProvider: SessionIntentProvider

    /**
     * Injecting here, before any view callback, makes the injected providers ready for
     * onCreateView and onViewCreated. The cast throws ClassCastException if the host is not a
     * HomeActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as HomeActivity).homeComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CollectionFragmentBinding.inflate(inflater, container, false)
        // The title binding is attached to views already inflated inside the main layout rather
        // than inflated separately.
        toolbarBinding = ParentAndChildNamesToolbarTitleBinding.bind(binding.root.findViewById(R.id.collection_toolbar))
        val view = binding.root
        // Inflate and bind to Compose UI
        binding.composeView.also { composeView ->
            prepareView(composeView)
        }
        return view
    }

    /**
     * The menu provider is tied to the view lifecycle at RESUMED, so its menu is added on each
     * resume and removed when the view falls below that state, and onCreateMenu can run more than
     * once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MenuHost).addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        prepareToolbar()
        observeData()

        // Reported every time a view is created, so returning to this fragment from the back stack
        // reports the screen again.
        metricsProvider.reportScreen(MetricsScreen.COLLECTION)
    }

    private fun prepareToolbar() {
        NavigationUI.setupWithNavController(binding.toolbar, findNavController())
        (requireActivity() as AppCompatActivity).setSupportActionBar(binding.toolbar)
    }

    private fun prepareView(composeView: ComposeView) {
        composeView.apply {
            // The composition is disposed when the ComposeView leaves the window instead of
            // following the fragment's lifecycle.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnDetachedFromWindow
            )
            setContent {
                // Each new state recomposes the list, and the loading indicator is passed as true
                // only for the Loading state.
                val collectionItemsUiState by viewModel.collectionListStateFlow.collectAsState()
                HomeItemsDisplay(
                    collectionItemsUiState.pages,
                    collectionItemsUiState.loadingState == CollectionListState.LoadingState.Loading,
                    R.drawable.ic_empty_state_collection,
                    stringResource(R.string.home_empty_state_collection_title),
                    stringResource(R.string.home_empty_state_collection_body),
                    { viewModel.onRefresh() },
                    onItemClicked = {  item ->
                        when (item) {
                            is HomeViewModelItem.CollectionPage -> onItemClicked(item)
                            else -> throw IllegalStateException("Unsupported home item: $item")
                        }
                    }
                )
            }
        }
    }

    /**
     * Sheets, reports and dashboards open a session from the item id alone, dynamic views and web
     * items need the page URL and throw when it is null, and any other item type throws.
     */
    private fun onItemClicked(pageItem: HomeViewModelItem.CollectionPage) {
        val cytefenItemId = pageItem.cytefenItemId
        when (cytefenItemId.itemType) {
            CytefenItemType.SHEET,
            CytefenItemType.REPORT,
            CytefenItemType.DASHBOARD -> startActivity(sessionIntentProvider.getStartIntent(requireContext(), cytefenItemId))
            CytefenItemType.DYNAMICVIEW,
            CytefenItemType.WWW ->
                startActivity(
                    sessionIntentProvider.getStartIntentForExternalUrl(
                        requireContext(), pageItem.url ?: run { throw IllegalStateException("No URL provided") },
                        pageItem.title, needsIframe = false
                    )
                )

            else -> throw IllegalStateException("Unsupported item clicked: ${cytefenItemId.itemType}")
        }
    }

    /**
     * Collection is active only while the view is at least STARTED. Restarting it delivers the
     * StateFlow's current value again, so an Error state that is still held is passed to a new
     * error handler again, and both handled error kinds lead back to browse.
     */
    private fun observeData() {
        lifecycleScope.launch {
            viewModel.collectionListStateFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect { uiState ->
                    toolbarBinding.parentName.text = uiState.workspaceName
                    toolbarBinding.childName.text = uiState.collectionName
                    if (uiState.loadingState is CollectionListState.LoadingState.Error) {
                        CollectionErrorHandler(requireActivity() as CytefenActivity,
                            { navigateHome() },
                            { navigateHome() }
                        ).let { errorHandler ->
                            errorHandler.onError(uiState.loadingState.exception, null)
                        }
                    }
                }
        }

    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.collection_fragment_menu, menu)
        // Cancelling the previous collector keeps repeated onCreateMenu calls from piling up
        // collectors that hold stale Menu objects. The new job ends with the view lifecycle.
        menuStateJob?.cancel()
        menuStateJob = viewLifecycleOwner.lifecycleScope.launch {
            // The selector item is visible only while the state lists at least one peer
            // collection, for example hidden for zero peers and shown for two.
            viewModel.collectionListStateFlow.collect { uiState ->
                menu.findItem(R.id.open_collection_selector)?.isVisible = uiState.peerCollectionOptions.isNotEmpty()
            }
        }
    }

    /**
     * Returning true marks the selector and search items as handled here, and false leaves any
     * other item to other handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean = when(menuItem.itemId) {
        R.id.open_collection_selector -> {
            // The popup is anchored to the action view that has the menu item's id, looked up in
            // the activity's view hierarchy.
            onCollectionOverflowMenuClicked(requireActivity().findViewById(menuItem.itemId))
            true
        }
        R.id.menu_search -> {
            findNavController().navigateFrom(R.id.collection_dest, R.id.search_action)
            true
        }
        else -> {
            false
        }
    }

    private fun onCollectionOverflowMenuClicked(menuActionView: View) {
        val popup = PopupMenu(requireContext(), menuActionView)
        // The options are read once from the current state value when the popup opens and sorted
        // by name. A popup that is already open does not change when the state later changes.
        viewModel.collectionListStateFlow.value.peerCollectionOptions
            .sortedBy { it.name }
            .forEach { collectionInfo ->
                popup.menu.add(collectionInfo.name).setOnMenuItemClickListener {
                    // The selection goes only to the view model, and the resulting state reaches
                    // the list, toolbar and menu through the flow.
                    viewModel.onCollectionSelected(collectionInfo.id)
                    true
                }
            }
        popup.show()
    }

    /**
     * Both error callbacks use this navigation to leave the collection screen for the browse
     * destination, with collection_dest given as the current destination.
     */
    private fun navigateHome() {
        findNavController().navigateFrom(R.id.collection_dest,
            CollectionFragmentDirections.browseNavAction()
        )
    }

    /**
     * Replaces the not-found and forbidden cases of DefaultErrorHandler with an alert whose
     * message comes from a string resource. Each alert is passed the matching callback, and both
     * overrides return true.
     */
    private class CollectionErrorHandler(private val cytefenActivity: CytefenActivity,
                                         val onObjectNotFoundHandler: () -> Unit,
                                         val onForbiddenHandler: () -> Unit
    ) :  DefaultErrorHandler(cytefenActivity) {

        override fun onObjectNotFound(): Boolean {
            cytefenActivity.errorAlert(cytefenActivity.activity.getString(R.string.error_1006)) {
                onObjectNotFoundHandler()
            }
            return true
        }

        override fun onForbidden(): Boolean {
            cytefenActivity.errorAlert(cytefenActivity.activity.getString(R.string.error_1004)) {
                onForbiddenHandler()
            }
            return true
        }
    }
}
