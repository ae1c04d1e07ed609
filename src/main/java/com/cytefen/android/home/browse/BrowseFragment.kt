/*
 * Shows a browse screen with two tabbed pages, workspaces at index 0 and sheets at index 1, in a
 * ViewPager2 that cannot be swiped, so pages change only through the tabs or a restored selection.
 * Dependencies are injected in onAttach, the binding is inflated in onCreateView, and
 * onViewCreated builds the pager, the tab labels, the header buttons and the profile image load.
 * The page-change callback is created once per view but is registered only between onResume and
 * onPause. While registered, it records the chosen root tab on HomeActivity and reports the
 * matching screen to metrics.
 */
package com.cytefen.android.home.browse

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
import com.google.android.material.tabs.TabLayoutMediator
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.HomeTab
import com.cytefen.android.home.R
import com.cytefen.android.home.common.createLoadProfileImageJob
import com.cytefen.android.home.common.createSimpleBottomNavListener
import com.cytefen.android.home.databinding.HomeBrowseFragmentBinding
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.imagemap.ImageMapRepository
import com.cytefen.android.util.navigateFrom
import com.cytefen.android.util.viewBinding
import javax.inject.Inject

class BrowseFragment : Fragment() {
    private val safeArgs: BrowseFragmentArgs by navArgs()

    @Inject lateinit var metricsProvider: MetricsProvider
    @Inject lateinit var imageMapRepository: ImageMapRepository
    @Inject lateinit var accountInfoRepository: AccountInfoRepository
    private var binding: HomeBrowseFragmentBinding by viewBinding()
    /**
     * Set in prepareViewPager during onViewCreated, so it is always initialized before onResume
     * registers it.
     */
    private lateinit var pageChangeCallback: OnPageChangeCallback

    /**
     * The host must be a HomeActivity or the cast throws. Injecting here fills the lateinit fields
     * before any view code reads them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as HomeActivity).homeComponent.inject(this)
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HomeBrowseFragmentBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on each view creation, so the trace is stopped every time this view is rebuilt, not
        // only on the first load.
        FirebaseReporter.stopTrace(UILabel.HOME_LOAD_UI_AVAILABLE)
        prepareViewPager()
        prepareClickListeners()
        prepareProfileImage()
    }

    private fun prepareViewPager() {
        binding.viewPager.apply {
            // With swiping off, a page changes only through a tab tap from the mediator or through
            // restoreTabSelection.
            isUserInputEnabled = false
            // Page indexes here, in the callback, in the tab labels and in restoreTabSelection
            // must stay in step. Any index other than 0 or 1 throws in each of them.
            adapter = object: FragmentStateAdapter(this@BrowseFragment) {
                override fun getItemCount(): Int = 2
                override fun createFragment(position: Int): Fragment = when (position) {
                    0 -> WorkspacesFragment()
                    // itemToHighlight is read from the navigation arguments when the sheets page
                    // is first created and may be null.
                    1 -> SheetsFragment.newInstance(safeArgs.itemToHighlight)
                    else -> throw IllegalStateException()
                }
            }
        }
        pageChangeCallback = object : OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                when (position) {
                    0 -> {
                        (requireActivity() as HomeActivity).setLastRootTabViewed(HomeTab.WORKSPACES)
                        metricsProvider.reportScreen(MetricsScreen.NEW_HOME_WORKSPACES)
                    }
                    1 -> {
                        (requireActivity() as HomeActivity).setLastRootTabViewed(HomeTab.ITEMS)
                        metricsProvider.reportScreen(MetricsScreen.NEW_HOME_SHEETS)
                    }
                    else -> throw IllegalStateException()
                }
            }
        }
        // attach() binds tab taps to pager pages and asks this lambda for each tab's label by
        // position.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = when (position) {
                0 -> getString(R.string.home_tab_workspaces)
                1 -> getString(R.string.home_tab_items)
                else -> throw IllegalStateException()
            }
        }.attach()
    }

    private fun prepareClickListeners() {
        // All three buttons navigate from this fragment's own destination id,
        // fragmentNavigationId.
        binding.searchQuery.setOnClickListener {
            findNavController().navigateFrom(fragmentNavigationId, R.id.search_action)
        }
        binding.barcodeButton.setOnClickListener {
            findNavController().navigateFrom(fragmentNavigationId, R.id.barcode_search_action)
        }
        binding.settingsButton.setOnClickListener {
            findNavController().navigateFrom(fragmentNavigationId, R.id.settings_action)
        }
    }

    private fun prepareProfileImage() {
        // The job runs in the fragment's lifecycleScope and receives the settings button as the
        // view for the profile image.
        createLoadProfileImageJob(
            lifecycleScope,
            imageMapRepository,
            metricsProvider,
            accountInfoRepository,
            binding.settingsButton
        )
    }

    private fun restoreTabSelection() {
        val tabSelection = (requireActivity() as HomeActivity).getLastBrowseSubTabViewed()
        // Maps the stored sub-tab to a page index and jumps there with no scroll animation. Any
        // other value leaves the current page unchanged.
        when (tabSelection) {
            BrowseCategory.WORKSPACES -> {
                binding.viewPager.setCurrentItem(0, false)
            }
            BrowseCategory.SHEETS -> {
                binding.viewPager.setCurrentItem(1, false)
            }
            else -> {}
        }
    }

    /**
     * The callback is registered before restoreTabSelection, so a page change made during the
     * restore reaches it and records and reports the restored tab.
     */
    override fun onResume() {
        super.onResume()
        (requireActivity() as HomeActivity).setOnBottomNavigationListener(
            createSimpleBottomNavListener(findNavController(), R.id.browse_dest)
        )
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
        restoreTabSelection()
    }

    override fun onPause() {
        // Unregistering here pairs with the registration in onResume, so the callback is never
        // added twice across pause and resume cycles.
        binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        super.onPause()
    }

    companion object {
        /**
         * Holds the same id as the one passed to the bottom navigation listener in onResume.
         */
        internal val fragmentNavigationId = R.id.browse_dest
    }
}
