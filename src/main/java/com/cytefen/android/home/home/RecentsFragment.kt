/*
 * Shows the recents list on the home screen and hands its view-bound recycler view, swipe
 * container, progress bar, FAB and root to HomeFragmentBase through overridden getters. The host
 * activity must be a HomeActivity: its homeComponent injects this fragment on attach and builds
 * the RecentsViewModel from a saved-state handle. Once the view exists, the fragment reports a
 * metrics screen, hides the FAB for free users, makes the FAB open template galleries when online,
 * and shows the empty group whenever the results list is empty.
 */
package com.cytefen.android.home.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.R
import com.cytefen.android.home.common.HomeFragmentBase
import com.cytefen.android.home.databinding.HomeRecentsFragmentBinding
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.util.lazyViewModel
import com.cytefen.android.util.navigateFrom
import com.cytefen.android.util.viewBinding

/**
 * A [HomeFragmentBase] that displays the user's recent items.
 */
class RecentsFragment : HomeFragmentBase() {

    /**
     * Set in onCreateView, and every getter below reads it, so none of them may be used before the
     * view is inflated.
     */
    var binding: HomeRecentsFragmentBinding by viewBinding()
    override val fragmentNavigationId = HomeFragment.getFragmentNavigationId()

    override val recyclerView: RecyclerView
        get() = binding.recyclerView

    override val swipeContainer: SwipeRefreshLayout
        get() = binding.swipeContainer

    override val refreshingProgressBar: ProgressBar
        get() = binding.refreshingProgressBar

    override val fab: View
        get() = binding.fab

    /**
     * Built lazily on first access, from a factory in the host HomeActivity's component.
     */
    override val viewModel: RecentsViewModel by lazyViewModel { savedStateHandle ->
        (requireActivity() as HomeActivity).homeComponent.recentsViewModelFactory()
            .create(savedStateHandle)
    }

    override val rootView: View
        get() = binding.root

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as HomeActivity).homeComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment framework adds the returned root to
        // container itself.
        binding = HomeRecentsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        metricsProvider.reportScreen(MetricsScreen.NEW_HOME_FAVORITES)

        binding.fab.visibility = if (viewModel.isFreeUser()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        prepareClickListeners()
        observeLiveData()
    }

    private fun prepareClickListeners() {
        // When offline, a tap shows an error alert instead of navigating, and this cast needs the
        // activity to be a CytefenActivityBase.
        binding.fab.setOnClickListener {
            if (networkStatusProvider.hasConnectivity) {
                // Navigate to template galleries
                findNavController().navigateFrom(
                    fragmentNavigationId,
                    R.id.template_gallery_start_action
                )
            } else {
                // show no network connectivity error
                val activity = requireActivity()
                (activity as CytefenActivityBase).errorAlert(
                    getString(R.string.error_device_offline),
                    null)
            }
        }
    }

    private fun observeLiveData() {
        // Tied to the view lifecycle, so the observer stops when the view is destroyed; an empty
        // result shows emptyGroup and anything else hides it.
        viewModel.resultsLiveData.observe(viewLifecycleOwner) {
            // update the emptyGroup visibility
            binding.emptyGroup.visibility = if (it.isEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume returns the list to its first item.
        binding.recyclerView.scrollToPosition(0)
    }
}
