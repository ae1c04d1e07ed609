/*
 * Hosts a list screen in the home browse area, inflating its view binding and handing the recycler
 * view, refresh container, progress bar, fab and root to HomeFragmentBase through overridden
 * getters. The view model comes lazily from a factory that asks the host HomeActivity's component
 * to build it with a SavedStateHandle. An optional item id travels in the fragment arguments and
 * is assigned to itemToHighlight before the base setup runs. After setup, the fab's visibility and
 * click behaviour are configured and the result list drives the empty-state views.
 */
package com.cytefen.android.home.browse

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.di.ViewModelFactory
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.R
import com.cytefen.android.home.common.HomeFragmentBase
import com.cytefen.android.home.databinding.HomeSheetsFragmentBinding
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.util.navigateFrom
import com.cytefen.android.util.viewBinding
import androidx.lifecycle.SavedStateHandle

class SheetsFragment : HomeFragmentBase() {

    companion object {
        /**
         * Stores the id under "item_to_highlight", the key onViewCreated reads back; a null id is
         * stored and read back as null.
         */
        fun newInstance(itemToHighlightParam: CytefenItemId?) =
            SheetsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("item_to_highlight", itemToHighlightParam)
                }
            }
    }

    /**
     * Built on first access through createSheetsViewModel, which casts the host to HomeActivity,
     * so any other host activity throws.
     */
    override val viewModel: SheetsViewModel by viewModels(
        factoryProducer = {
            ViewModelFactory(this, ::createSheetsViewModel)
        }
    )
    var binding by viewBinding<HomeSheetsFragmentBinding>()

    /**
     * Reuses BrowseFragment's id, so the fab's navigateFrom call is issued with the browse
     * destination's id.
     */
    override val fragmentNavigationId = BrowseFragment.fragmentNavigationId

    /**
     * These getters read binding, so they are usable only after onCreateView has assigned it.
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

    private fun createSheetsViewModel(savedStateHandle: SavedStateHandle) =
        (requireActivity() as HomeActivity).homeComponent.sheetsViewModelFactory().create(savedStateHandle)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val activity = requireActivity() as HomeActivity
        // Injection happens at attach time, ahead of onCreateView and onViewCreated.
        activity.homeComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HomeSheetsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned before super.onViewCreated so it is already set when the base class's setup
        // runs.
        itemToHighlight = arguments?.getParcelable<CytefenItemId>("item_to_highlight")
        super.onViewCreated(view, savedInstanceState)

        metricsProvider.reportScreen(MetricsScreen.NEW_HOME_SHEETS)

        // Free users get no fab; all others see it.
        binding.fab.visibility = when (viewModel.isFreeUser()) {
            true -> View.GONE
            false -> View.VISIBLE
        }

        prepareClickListeners()
        observeLiveData()
    }

    private fun prepareClickListeners() {
        binding.fab.setOnClickListener {
            // When offline, an error alert is shown instead of navigating; this cast requires the
            // host to extend CytefenActivityBase.
            if (networkStatusProvider.hasConnectivity) {
                findNavController().navigateFrom(fragmentNavigationId, R.id.template_gallery_start_action)
            } else {
                (requireActivity() as CytefenActivityBase).errorAlert(
                    getString(R.string.error_device_offline),
                    null
                )
            }
        }
    }

    fun observeLiveData() {
        viewModel.resultsLiveData.observe(viewLifecycleOwner) {
            // emptyFilterGroup is hidden in both branches; emptyGroup is shown only for an empty
            // result list.
            if (it.isNotEmpty()) {
                binding.emptyGroup.visibility = View.GONE
                binding.emptyFilterGroup.visibility = View.GONE
            } else {
                binding.emptyGroup.visibility = View.VISIBLE
                binding.emptyFilterGroup.visibility = View.GONE
            }
        }
    }
}
