/*
 * Shows the workspaces list using the shared home-screen behaviour of HomeFragmentBase, supplying
 * that base class's views from a view binding and a view model built by the activity's home
 * component. The view model's results show or hide an empty-state group. A selected workspace item
 * is resolved on the IO dispatcher, and its item type then picks the destination.
 */
package com.cytefen.android.home.browse

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cytefen.android.framework.di.ViewModelFactory
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.common.HomeFragmentBase
import com.cytefen.android.home.common.HomeViewModelItem
import com.cytefen.android.home.databinding.HomeWorkspacesFragmentBinding
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.util.navigateFrom
import com.cytefen.android.util.viewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WorkspacesFragment : HomeFragmentBase() {

    /**
     * Uses BrowseFragment's navigation id, which is passed to navigateFrom below as the origin.
     */
    override val fragmentNavigationId: Int = BrowseFragment.fragmentNavigationId

    var binding: HomeWorkspacesFragmentBinding by viewBinding()

    override val viewModel: WorkspacesViewModel by viewModels {
        // The SavedStateHandle is passed to the home component's factory; the cast throws if the
        // host activity is not a HomeActivity.
        ViewModelFactory(this) { stateHandle: SavedStateHandle ->
            (requireActivity() as HomeActivity).homeComponent.workspacesViewModelFactory().create(stateHandle)
        }
    }

    override val recyclerView: RecyclerView get() = binding.recyclerView
    override val swipeContainer: SwipeRefreshLayout get() = binding.swipeContainer
    override val refreshingProgressBar: ProgressBar get() = binding.refreshingProgressBar
    override val rootView: View get() = binding.root
    /**
     * This screen has no floating action button.
     */
    override val fab: View? get() = null

    override fun onAttach(context: Context) {
        // Injection runs after super.onAttach, once the fragment has a host activity that
        // requireActivity can return.
        super.onAttach(context)
        (requireActivity() as HomeActivity).homeComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root is not attached to the container here; the fragment system adds the returned
        // view.
        binding = HomeWorkspacesFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        metricsProvider.reportScreen(MetricsScreen.NEW_HOME_FAVORITES)
        observeLiveData()
    }

    private fun observeLiveData() {
        // Observing with viewLifecycleOwner means the binding is touched only while the view
        // exists; an empty result shows the empty group and any other result hides it.
        viewModel.resultsLiveData.observe(viewLifecycleOwner) { data ->
            binding.emptyGroup.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun handleWorkspaceNavigation(item: HomeViewModelItem.Object) {
        viewLifecycleOwner.lifecycleScope.launch {
            runAndCheckForErrors(false) {
                val navItem = withContext(Dispatchers.IO) { viewModel.onWorkspaceSelected(item) }
                // A null navItem, or any type other than WORKSPACE or COLLECTION, reaches the else
                // branch and throws IllegalStateException inside runAndCheckForErrors.
                when (navItem?.cytefenItemId?.itemType) {
                    // A workspace goes through the base class navigation with the original item.
                    CytefenItemType.WORKSPACE -> super.handleWorkspaceNavigation(item)
                    CytefenItemType.COLLECTION -> {
                        // Opening a collection needs the workspace id, so a null workspaceItemId
                        // throws IllegalStateException.
                        findNavController().navigateFrom(fragmentNavigationId, SubfolderFragmentDirections.collectionAction(navItem!!.title, navItem.workspaceItemId?.stringId ?: error("workspaceItemId is null"), navItem.cytefenItemId.stringId))
                    }
                    else -> error("Unsupported item type ${navItem?.cytefenItemId?.itemType}")
                }
            }
        }
    }

}
