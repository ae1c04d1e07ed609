/*
 * Shows the home screen, with a pager of Recents, Favorites and a third page linked to a
 * TabLayout, plus search, barcode and settings buttons. onAttach fills the injected repositories
 * from the host HomeActivity's component, and onViewCreated then builds the pager, the click
 * listeners and the profile image. The number of pages comes from account flags. With offline
 * forms on there are three pages. With only async forms on, the failed-submissions flow switches
 * between two and three pages. Otherwise there are two. The page-change callback is registered in
 * onResume and removed in onPause, and it records the last tab and reports a metrics screen.
 */
package com.cytefen.android.home.home

import android.content.Context
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cytefen.android.framework.di.ViewModelFactory
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.HomeTab
import com.cytefen.android.home.R
import com.cytefen.android.home.common.createLoadProfileImageJob
import com.cytefen.android.home.common.createSimpleBottomNavListener
import com.cytefen.android.home.databinding.HomeHomeFragmentBinding
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.forms.FormsRepository
import com.cytefen.android.repositories.imagemap.ImageMapRepository
import com.cytefen.android.util.navigateFrom
import com.cytefen.android.util.viewBinding
import javax.inject.Inject

class HomeFragment : Fragment() {
    companion object {
        /**
         * Used as the source destination for every navigateFrom call in this fragment.
         */
        private val fragmentNavigationId: Int = R.id.home_dest
        internal fun getFragmentNavigationId(): Int = fragmentNavigationId
    }

    var binding: HomeHomeFragmentBinding by viewBinding()

    /**
     * The page count the adapter reports. It starts at 3 and is changed only in prepareViewPager,
     * and its current value, 2 or 3, picks which branch of the failed-submissions observer runs.
     */
    private var visibleTabs = 3

    @Inject lateinit var accountInfoRepository: AccountInfoRepository
    @Inject lateinit var imageMapRepository: ImageMapRepository
    @Inject lateinit var formsRepository: FormsRepository
    @Inject lateinit var metricsProvider: MetricsProvider

    /**
     * The factory hands the SavedStateHandle to the activity's home component, so the host must be
     * a HomeActivity or the cast throws.
     */
    val viewModel: HomeViewModel by viewModels {
        ViewModelFactory(this) { stateHandle: SavedStateHandle ->
            (requireActivity() as HomeActivity).homeComponent.homeViewModelFactory().create(stateHandle)
        }
    }

    /**
     * Assigned in prepareViewPager during onViewCreated, which runs before onResume registers it.
     */
    private lateinit var pageChangeCallback: ViewPager2.OnPageChangeCallback

    /**
     * Injection happens here so the repositories are set before onViewCreated and the view model
     * factory read them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as HomeActivity).homeComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = HomeHomeFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FirebaseReporter.stopTrace(UILabel.HOME_LOAD_UI_AVAILABLE)
        prepareViewPager()
        prepareClickListeners()
        prepareProfileImage()
    }

    private fun prepareViewPager() {
        binding.viewPager.apply {
            // Swiping is off, so pages change only through tab taps or setCurrentItem.
            isUserInputEnabled = false
            adapter = object : FragmentStateAdapter(this@HomeFragment) {
                // Reads visibleTabs on each call, so changing the field and then calling
                // notifyItemInserted or notifyItemRemoved adds or drops page 2.
                override fun getItemCount(): Int = visibleTabs

                // Position 2 always creates an OfflineFragment, whichever title the mediator gives
                // that tab.
                override fun createFragment(position: Int) = when (position) {
                    0 -> RecentsFragment()
                    1 -> FavoritesFragment()
                    2 -> OfflineFragment()
                    else -> throw IllegalStateException()
                }
            }
        }

        // The offline flag is checked first, and the async flag is read only when offline is off.
        if (accountInfoRepository.getOfflineFormsEnabled()) {
            // if offline is enabled then just show the 3 fixed home tabs
            visibleTabs = 3
        } else if (accountInfoRepository.getAsyncFormsEnabled()) {
            // if offline is not enabled and async is enabled then only show the sync error tab if there are errors
            formsRepository.failedSubmissionsFlow.asLiveData().observe(viewLifecycleOwner) { entities ->
                when (visibleTabs) {
                    // Example: visibleTabs starts at 3. An empty first emission takes the 3
                    // branch, giving 2 pages with page 2 removed. A later non-empty list takes the
                    // 2 branch and inserts it again. Emissions that match the current state change
                    // nothing.
                    2 -> {
                        // if we don't currently have sync errors and the flow tells us that we do
                        if (!entities.isNullOrEmpty()) {
                            // swap to showing 3 tabs, including the errors tab
                            visibleTabs = 3
                            binding.viewPager.adapter?.notifyItemInserted(2)
                        }
                    }
                    3 -> {
                        // if we currently have sync errors and the flow tells us that we don't
                        if (entities.isNullOrEmpty()) {
                            // swap to showing 2 tabs and restore the last viewed tab
                            visibleTabs = 2
                            // Runs after visibleTabs is already 2, so a saved position of 2 falls
                            // back to 0 before the page is removed.
                            restoreTabSelection()
                            binding.viewPager.adapter?.notifyItemRemoved(2)
                        }
                    }
                }
            }
        } else {
            // Async feature flag is disabled
            visibleTabs = 2
        }

        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Positions map to HomeTab values in the same order the adapter creates pages, and
                // any position above 2 throws.
                when (position) {
                    0 -> {
                        (requireActivity() as HomeActivity).setLastRootTabViewed(HomeTab.RECENTS)
                        metricsProvider.reportScreen(MetricsScreen.NEW_HOME_RECENTS)
                    }
                    1 -> {
                        (requireActivity() as HomeActivity).setLastRootTabViewed(HomeTab.FAVORITES)
                        metricsProvider.reportScreen(MetricsScreen.NEW_HOME_FAVORITES)
                    }
                    2 -> {
                        (requireActivity() as HomeActivity).setLastRootTabViewed(HomeTab.OFFLINE)
                        metricsProvider.reportScreen(MetricsScreen.NEW_HOME_OFFLINE)
                    }
                    else -> throw IllegalStateException()
                }
            }
        }
        // The lambda runs for each tab the mediator builds from the adapter. At position 2 it
        // gives the offline title and custom view when offline forms are on, and the errors title
        // otherwise.
        TabLayoutMediator(
            binding.tabLayout,
            binding.viewPager
        ) { tab, position ->
            val title = when {
                position == 0 -> R.string.home_tab_recents
                position == 1 -> R.string.home_tab_favorites
                position == 2 && accountInfoRepository.getOfflineFormsEnabled() -> {
                    setupOfflineTab(tab)
                    R.string.home_tab_offline
                }
                position == 2 -> R.string.home_tab_errors
                else -> throw IllegalStateException()
            }
            tab.text = getString(title)
        }.attach()

        // Applies the view model's icon to tab 2 only when offline forms are on. getTabAt returns
        // null when just two tabs exist, and the observer then stops.
        viewModel.offlineTabIconLiveData.observe(viewLifecycleOwner) { icon ->
            if (accountInfoRepository.getOfflineFormsEnabled()) {
                val tabAt = binding.tabLayout.getTabAt(2) ?: return@observe
                // Set the new icon
                if (icon != 0) {
                    tabAt.setIcon(icon!!)
                    (tabAt.icon as? AnimatedVectorDrawable)?.start()
                } else {
                    tabAt.setIcon(null)
                }
            }
        }
    }

    /**
     * Swaps in a custom tab layout, then copies the theme's tab text color and text appearance
     * onto its text1 view so it matches the default tabs.
     */
    fun setupOfflineTab(tab: TabLayout.Tab) {
        tab.setCustomView(R.layout.home_tab_layout)

        // Apply the same styling as default tabs
        val defaultTextView = tab.customView?.findViewById<TextView>(android.R.id.text1)
        if (defaultTextView != null) {
            val typedValue = TypedValue()
            // Resolves the theme's tabStyle attribute to the style resource that the TabLayout
            // attributes are read from.
            requireContext().theme.resolveAttribute(R.attr.tabStyle, typedValue, true)

            val array = requireContext().obtainStyledAttributes(typedValue.resourceId, R.styleable.TabLayout)
            val textColor: Int
            val textAppearance: Int
            // The finally block recycles the TypedArray even if a read throws.
            try {
                textColor = array.getResourceId(R.styleable.TabLayout_tabTextColor, 0)
                textAppearance = array.getResourceId(R.styleable.TabLayout_tabTextAppearance, 0)
            } finally {
                array.recycle()
            }

            // getResourceId returns 0 when the style does not set the attribute, and in that case
            // the text view keeps its own color.
            val colorStateList = if (textColor != 0) {
                AppCompatResources.getColorStateList(requireContext(), textColor)
            } else {
                null
            }

            if (textAppearance != 0) {
                defaultTextView.setTextAppearance(textAppearance)
            }

            if (colorStateList != null) {
                defaultTextView.setTextColor(colorStateList)
            }
        }
    }

    /**
     * Each button navigates from home_dest using its own action id.
     */
    private fun prepareClickListeners() {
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

    /**
     * Starts a job in lifecycleScope that loads the profile image into the settings button.
     */
    private fun prepareProfileImage() {
        createLoadProfileImageJob(
            lifecycleScope,
            imageMapRepository,
            metricsProvider,
            accountInfoRepository,
            binding.settingsButton
        )
    }

    /**
     * Maps the activity's last viewed sub-tab to a page index. Any other category returns early
     * and leaves the current page as it is.
     */
    private fun restoreTabSelection() {
        val currentTabPosition = when ((requireActivity() as HomeActivity).getLastHomeSubTabViewed()) {
            HomeCategory.RECENTS -> 0
            HomeCategory.FAVORITES -> 1
            HomeCategory.OFFLINE -> 2
            else -> return
        }

        // Clamps to the pages that exist, so OFFLINE (2) with visibleTabs 2 selects 0. The jump is
        // made without smooth scrolling.
        binding.viewPager.setCurrentItem((if (currentTabPosition >= visibleTabs) 0 else currentTabPosition), false)
    }

    /**
     * Sets the bottom navigation listener, then registers the callback before restoring the tab,
     * so a restored page change can trigger onPageSelected.
     */
    override fun onResume() {
        super.onResume()

        (requireActivity() as HomeActivity).setOnBottomNavigationListener(
            createSimpleBottomNavListener(findNavController(), R.id.home_dest))

        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)

        restoreTabSelection()
    }

    override fun onPause() {
        // Pairs with the registration in onResume, so the callback is added only once each time
        // the fragment resumes.
        binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        super.onPause()
    }
}
