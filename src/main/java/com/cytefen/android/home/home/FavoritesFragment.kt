/*
 * Shows the user's favorites in the home area, inflating a view binding and handing its views to
 * HomeFragmentBase through overridden properties. The view model and the injected overrideProvider
 * both come from the HomeActivity's homeComponent, so the fragment only works when hosted by
 * HomeActivity. Once the view exists, it reports a metrics screen, sets the fab's visibility,
 * wires the fab and observes results. Workspace and folder clicks resolve a path asynchronously
 * before navigating; other item types go to the base handling.
 */
package com.cytefen.android.home.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.di.ViewModelFactory
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.OverrideProvider
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.R
import com.cytefen.android.home.common.HomeFragmentBase
import com.cytefen.android.home.common.HomeViewModelItem
import com.cytefen.android.home.common.navigateHomePath
import com.cytefen.android.home.databinding.HomeFavoritesFragmentBinding
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.util.navigateFrom
import com.cytefen.android.util.viewBinding
import javax.inject.Inject
import kotlinx.coroutines.launch

class FavoritesFragment : HomeFragmentBase() {
    /**
     * The id is taken from HomeFragment rather than defined here, and the fab listener navigates
     * from this id.
     */
    override val fragmentNavigationId = HomeFragment.getFragmentNavigationId()

    @Inject
    lateinit var overrideProvider: OverrideProvider

    var binding: HomeFavoritesFragmentBinding by viewBinding()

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

    /**
     * The delegate builds the view model lazily on first access, passing the SavedStateHandle
     * through to the component's factory.
     */
    override val viewModel: FavoritesViewModel by viewModels {
        ViewModelFactory(this) { stateHandle ->
            (requireActivity() as HomeActivity).homeComponent
                .favoritesViewModelFactory()
                .create(stateHandle)
        }
    }

    /**
     * Injection runs after super.onAttach so the activity is attached; the cast throws if the host
     * is not a HomeActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as HomeActivity).homeComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        binding = HomeFavoritesFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        metricsProvider.reportScreen(MetricsScreen.NEW_HOME_FAVORITES)

        // This is evaluated once per view creation, so a change in the free-user status is not
        // reflected until the view is recreated.
        binding.fab.visibility = if (viewModel.isFreeUser()) View.GONE else View.VISIBLE

        prepareClickListeners()
        observeLiveData()
    }

    private fun prepareClickListeners() {
        binding.fab.setOnClickListener {
            // Connectivity is checked at click time; when offline, an error alert is shown instead
            // of opening the template gallery.
            if (networkStatusProvider.hasConnectivity) {
                findNavController().navigateFrom(
                    fragmentNavigationId,
                    R.id.template_gallery_start_action
                )
            } else {
                (requireActivity() as CytefenActivityBase)
                    .errorAlert(getString(R.string.error_device_offline), null)
            }
        }
    }

    private fun observeLiveData() {
        // Bound to viewLifecycleOwner so the observer is dropped with the view; an empty result
        // list shows the empty-state group.
        viewModel.resultsLiveData.observe(viewLifecycleOwner) { results ->
            binding.emptyGroup.isVisible = results.isEmpty()
        }
    }

    override fun onItemClick(item: HomeViewModelItem.Object) {
        when (item.cytefenItemId.itemType) {
            CytefenItemType.WORKSPACE,
            CytefenItemType.FOLDER -> {
                // Resolve the path to the specified object and navigate to it.
                lifecycleScope.launch {
                    // The coroutine runs in the fragment's lifecycleScope, and a null path is
                    // treated as an unresolved object.
                    val path = homeRepository.lookupPath(item.cytefenItemId)
                    if (path != null) {
                        navigateHomePath(
                            requireActivity() as HomeActivity,
                            overrideProvider,
                            accountInfoRepository,
                            findNavController(),
                            path,
                            null,
                            null
                        )
                    } else {
                        // The path could not be resolved; report it.
                        metricsProvider.reportNonFatal(IllegalStateException(), "path not found")
                    }
                }
            }
            else -> {
                super.onItemClick(item)
            }
        }
    }
}
