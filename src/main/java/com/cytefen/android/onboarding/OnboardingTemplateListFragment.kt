/*
 * Shows the onboarding template picker as a grid built from a header adapter, the template list
 * adapter and a footer adapter joined by a ConcatAdapter. Dependencies are injected when the
 * fragment attaches, and onViewCreated sets up the toolbar and then the list. Tapping a template
 * reports a metrics event and navigates to the details destination with that entry's values, while
 * tapping the footer link starts a session activity for a new item. The column count follows the
 * screen orientation and is recomputed on configuration changes.
 */
package com.cytefen.android.onboarding

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.onboarding.databinding.OnboardingTemplateListFragmentBinding
import com.cytefen.android.onboarding.di.OnboardingComponentFactory
import com.cytefen.android.util.ScreenUtil
import com.cytefen.android.util.navigateFrom
import com.cytefen.android.util.viewBinding
import javax.inject.Inject

class OnboardingTemplateListFragment : Fragment() {

    @Inject
    lateinit var metricsProvider: MetricsProvider

    @Inject
    lateinit var sessionIntentProvider: SessionIntentProvider

    var binding: OnboardingTemplateListFragmentBinding by viewBinding()

    /**
     * The controller is looked up on first use, the first template tap, and then reused.
     */
    private val navController: NavController by lazy { findNavController() }

    //region Lifecycle

    override fun onAttach(context: Context) {
        // Injection has to happen here, before any click handler reads the lateinit providers. If
        // the component factory returns null, the hosting activity is finished instead.
        super.onAttach(context)

        (requireActivity().applicationContext as OnboardingComponentFactory).createOnboardingComponent()?.inject(this) ?: requireActivity().finish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = OnboardingTemplateListFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        prepareToolbar()
        prepareRecyclerView()
    }

    //endregion Lifecycle

    private fun prepareToolbar() {
        binding.materialToolbar.run {

            NavigationUI.setupWithNavController(this, NavHostFragment.findNavController(this@OnboardingTemplateListFragment))
        }
    }

    private fun prepareRecyclerView() {
        val headerAdapter = OnboardingTemplateHeaderAdapter()
        val listAdapter = OnboardingTemplateListAdapter { titleResId, descriptionResId, detailImageResId, templateId, isTemplateSet, metricsLabel ->

            metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.TAP_ONBOARDING_TEMPLATE, metricsLabel))

            navController.navigateFrom(
                R.id.onboarding_template_list_dest,
                OnboardingTemplateListFragmentDirections.onboardingTemplateDetailsAction(
                    titleResId,
                    descriptionResId,
                    detailImageResId,
                    templateId,
                    isTemplateSet,
                    metricsLabel
                )
            )
        }
        val footerAdapter = OnboardingTemplateFooterAdapter {

            requireActivity().startActivity(sessionIntentProvider.getStartIntent(requireContext(), CytefenItemId.NEW_ITEM))
        }

        with(binding) {

            recyclerView.run {

                // The order of the adapters sets the row order, and the span lookup below depends
                // on the header coming first and the footer last.
                adapter = ConcatAdapter(headerAdapter, listAdapter, footerAdapter)

                (layoutManager as GridLayoutManager).run {

                    // Example: if the combined adapter reports 6 items in landscape, positions 0
                    // and 5 get a span of 2 and the four middle rows get 1, which lays the
                    // templates out in two columns. Position 0 is treated as the whole header.
                    spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

                        // Header and footer take the whole row
                        override fun getSpanSize(position: Int) = if (position == 0 || position == (adapter!!.itemCount - 1)) spanCount else 1
                    }
                }
            }
        }

        // This runs after the lookup is installed so the first layout already uses the column
        // count for the current orientation.
        updateSpanCount()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateSpanCount()
    }

    fun updateSpanCount() {
        binding.recyclerView.run {

            (layoutManager as GridLayoutManager).run {

                // Portrait gives one column, where every row already fills the width. Landscape
                // gives two, and only then does the span lookup change the layout.
                spanCount = if (ScreenUtil.isLandscape(binding.root.context)) 2 else 1
            }
        }
    }
}
