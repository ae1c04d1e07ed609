/*
 * Shows the home notifications screen as two lists, all notifications and requests, each in its
 * own RecyclerView backed by a NotificationAdapter, where the user can open, swipe to delete,
 * clear all and refresh entries. The host must be a HomeActivity: onAttach injects from its
 * component, onCreate ties the view model to it, and onViewCreated builds adapters and listeners,
 * collects view model state while the view is started, and restores the last tab. While resumed,
 * push notifications are suppressed and cleared and a forced refresh runs on the activity's view
 * model. Tapping an item starts an activity for result with request code 1, whose result shows a
 * snackbar or deletes an access request notification. A license id from the navigation arguments
 * is granted once, after the view exists.
 */
package com.cytefen.android.home.notifications

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.PushNotificationProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.HomeTab
import com.cytefen.android.home.R
import com.cytefen.android.home.common.createLoadProfileImageJob
import com.cytefen.android.home.common.createSimpleBottomNavListener
import com.cytefen.android.home.databinding.HomeNotificationsListFragmentBinding
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.imagemap.ImageMapRepository
import com.cytefen.android.util.lazyViewModel
import com.cytefen.android.util.navigateFrom
import com.cytefen.android.util.viewBinding
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch

class NotificationsListFragment : Fragment() {
    val safeArgs: NotificationsListFragmentArgs by navArgs()

    @Inject
    lateinit var imageMapRepository: ImageMapRepository

    @Inject
    lateinit var metricsProvider: MetricsProvider

    @Inject
    lateinit var pushNotificationProvider: PushNotificationProvider

    @Inject
    lateinit var sessionIntentProvider: SessionIntentProvider

    @Inject
    lateinit var accountInfoRepository: AccountInfoRepository

    var binding by viewBinding<HomeNotificationsListFragmentBinding>()
    /**
     * Lazy, so the factory from homeComponent is first reached in onCreate, after onAttach has run
     * the injection.
     */
    val notificationsListViewModel: NotificationsListViewModel by lazyViewModel { stateHandle ->
        (requireActivity() as HomeActivity).homeComponent.notificationsListViewModelFactory().create(stateHandle)
    }
    /**
     * Both adapters are set only in prepareRecyclerView, so reading them before onViewCreated
     * throws.
     */
    internal lateinit var allNotificationsListAdapter: NotificationAdapter
    internal lateinit var requestNotificationsListAdapter: NotificationAdapter

    /**
     * Null means nothing to grant. It is set in onCreate and cleared after granting, so a view
     * rebuilt without a new onCreate does not grant the same license twice.
     */
    private var licenseToGrant: Long? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as HomeActivity).homeComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with setOwner(null) in onDetach, so the view model is only given the activity
        // between attach and detach.
        notificationsListViewModel.setOwner(requireActivity() as CytefenActivity)

        // A zero argument means no license; for example 0 becomes null and 42 stays 42.
        licenseToGrant = if (safeArgs.licenseToGrant != 0L) safeArgs.licenseToGrant else null
    }

    override fun onDetach() {
        notificationsListViewModel.setOwner(null)
        super.onDetach()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HomeNotificationsListFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FirebaseReporter.stopTrace(UILabel.HOME_LOAD_UI_AVAILABLE)
        // prepareClickListeners runs before restoreTabSelection so the tab listener is in place
        // when the saved tab is selected and passes it to the view model.
        prepareRecyclerView()
        prepareProfileImage()
        prepareClickListeners()
        observeViewModel()
        restoreTabSelection()

        // Granted here rather than in onCreate because a successful grant shows a snackbar on
        // binding.swipeContainer, which only exists once the view is created.
        licenseToGrant?.let { licenseId ->
            grantLicense(licenseId)
            licenseToGrant = null
        }
    }

    override fun onResume() {
        super.onResume()
        // The bottom navigation listener is set again on every resume, since the activity's
        // listener may have been replaced while another screen was showing.
        prepareBottomNavMenu()
        metricsProvider.reportScreen(MetricsScreen.NOTIFICATIONS)
        pushNotificationProvider.apply {
            // Stays suppressed until onPause turns it off, so pushes are not shown while this list
            // is visible.
            setNotificationsSuppressed(true)
            removeAllNotifications()
        }
        (requireActivity() as HomeActivity).viewModel.launchRefresh(force = true)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request code 1 matches the one used by startActivityForResult in onItemClick.
            1 -> when {
                resultCode == RESULT_OK && data != null -> handleNotificationResult(data)
                // A result code of 2127 with data carries the id of an access request notification
                // to delete; if the extra is missing the default of -1 leaves the list untouched.
                resultCode == 2127 && data != null -> {
                    val accessRequestId = data.getLongExtra(
                        "access_request_notification_id",
                        -1L
                    )
                    if (accessRequestId != -1L) {
                        notificationsListViewModel.deleteNotification(accessRequestId)
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun prepareBottomNavMenu() {
        (requireActivity() as HomeActivity).setOnBottomNavigationListener(
            createSimpleBottomNavListener(findNavController(), R.id.notifications_dest)
        )
    }

    override fun onPause() {
        pushNotificationProvider.setNotificationsSuppressed(false)
        super.onPause()
    }

    private fun prepareRecyclerView() {
        // Falls back to English when the account has no locale, so the adapters always get a
        // non-null Locale.
        val locale = accountInfoRepository.getLocale() ?: Locale("en") // avoid NPE
        // Clicks from the all tab pass false and those from the requests tab pass true, which
        // tells onItemClick which tab the item came from.
        val itemClickListener = NotificationAdapter.ItemClickListener { onItemClick(it, false) }
        allNotificationsListAdapter = NotificationAdapter(
            lifecycleScope,
            imageMapRepository,
            metricsProvider,
            locale,
            itemClickListener
        )
        requestNotificationsListAdapter = NotificationAdapter(
            lifecycleScope,
            imageMapRepository,
            metricsProvider,
            locale
        ) { onItemClick(it, true) }

        val notificationsRecyclerViewAll = binding.recyclerViewAll
        notificationsRecyclerViewAll.adapter = allNotificationsListAdapter
        notificationsRecyclerViewAll.layoutManager = LinearLayoutManager(requireContext())
        // Two scroll listeners are added; the second resets the banner whenever the list can no
        // longer scroll up.
        notificationsRecyclerViewAll.addOnScrollListener(NotificationsListScrollListener(notificationsRecyclerViewAll, this))
        notificationsRecyclerViewAll.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Hide the new-notifications banner once the list is back at the top
                    if (!notificationsRecyclerViewAll.canScrollVertically(-1)) {
                        notificationsListViewModel.resetBanner()
                    }
                }
            }
        )

        val notificationsRecyclerViewRequests = binding.recyclerViewRequests
        notificationsRecyclerViewRequests.adapter = requestNotificationsListAdapter
        notificationsRecyclerViewRequests.layoutManager = LinearLayoutManager(requireContext())

        binding.swipeContainer.setOnRefreshListener(createRefreshListener())

        // Each RecyclerView gets its own ItemTouchHelper, because one helper attaches to only one
        // view.
        createDeleteTouchHandler().attachToRecyclerView(binding.recyclerViewAll)
        createDeleteTouchHandler().attachToRecyclerView(binding.recyclerViewRequests)
    }

    /**
     * A swipe passes the row's numeric id to deleteNotification; the row is only removed if the
     * view model's new list leaves it out.
     */
    fun createDeleteTouchHandler() =
        ItemTouchHelper(ItemSwipeCallback { itemId ->
            notificationsListViewModel.deleteNotification(itemId.numericId)
        })

    /**
     * Returns a listener for the swipe refresh view that hides the progress indicator
     * right away and refreshes the data in the background.
     */
    fun createRefreshListener(): SwipeRefreshLayout.OnRefreshListener {
        return SwipeRefreshLayout.OnRefreshListener {
            // Unlike onResume, which forces a refresh, this passes force as false.
            binding.swipeContainer.isRefreshing = false
            (requireActivity() as HomeActivity).viewModel.launchRefresh(false)
        }
    }

    private fun prepareProfileImage() {
        createLoadProfileImageJob(
            lifecycleScope,
            imageMapRepository,
            metricsProvider,
            accountInfoRepository,
            binding.settingsButton
        )
    }

    private fun prepareClickListeners() {
        binding.settingsButton.setOnClickListener {
            findNavController().navigateFrom(R.id.notifications_dest,
                R.id.settings_action
            )
        }
        binding.clearAll.setOnClickListener {
            // Clearing happens only after the user confirms with OK; cancel just dismisses the
            // dialog.
            AlertDialog.Builder(requireActivity())
                .setTitle(R.string.home_notifications_clear_all_dialog_title)
                .setMessage(R.string.home_notifications_clear_all_dialog_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    notificationsListViewModel.onClearAll()
                }
                .create()
                .show()
        }
        binding.newNotificationsBanner.setOnClickListener {
            // The banner switches to the all tab and scrolls it to the top, and then hides itself.
            binding.tabLayout.getTabAt(0)?.select()
            binding.recyclerViewAll.smoothScrollToPosition(0)
            notificationsListViewModel.resetBanner()
        }
        binding.newNotificationClose.setOnClickListener {
            notificationsListViewModel.resetBanner()
        }
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Selecting a tab scrolls its own list to the top; other positions or a null tab
                // scroll nothing.
                when (tab?.position) {
                    0 -> binding.recyclerViewAll.scrollToPosition(0)
                    1 -> binding.recyclerViewRequests.scrollToPosition(0)
                }
                setViewModelTab(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Reselecting also updates the view model, which matters when restoreTabSelection
            // selects the tab that is already selected.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                setViewModelTab(tab)
            }

            fun setViewModelTab(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> notificationsListViewModel.setCurrentTab(HomeTab.NOTIFICATIONS_ALL)
                    1 -> notificationsListViewModel.setCurrentTab(HomeTab.NOTIFICATIONS_REQUESTS)
                }
            }
        })
    }

    fun observeViewModel() {
        lifecycleScope.launch {
            // Collection starts when the view reaches STARTED and is cancelled when it drops
            // below, and it restarts each time the view starts again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                observeViewModelCoroutine(this@NotificationsListFragment)
            }
        }
    }

    private fun restoreTabSelection() {
        val activity = requireActivity() as HomeActivity
        // Any value other than REQUEST_NOTIFICATIONS, including the first visit, opens the all
        // tab.
        if (activity.getLastNotificationsSubTabViewed() == NotificationsCategory.REQUEST_NOTIFICATIONS) {
            binding.tabLayout.getTabAt(1)?.select()
        } else {
            binding.tabLayout.getTabAt(0)?.select()
        }
    }

    /**
     * Asks the SessionIntentProvider for an intent that opens the clicked notification,
     * telling it whether the click came from the requests tab, and starts it for a result.
     */
    fun onItemClick(
        item: NotificationViewModelItem,
        onRequestsTab: Boolean
    ) {
        val intent = sessionIntentProvider.getStartIntentForNotification(
            requireContext(),
            item.cytefenItemId.numericId,
            onRequestsTab
        )
        // The result comes back to onActivityResult under request code 1.
        startActivityForResult(intent, 1)
    }

    fun grantLicense(licenseId: Long) {
        // The snackbar and metric only run when grantLicense returns without throwing; any
        // exception goes to DefaultErrorHandler, and if the fragment is no longer attached the
        // error is dropped.
        lifecycleScope.launch {
            try {
                notificationsListViewModel.grantLicense(licenseId)
                displaySnackbar(getString(R.string.home_notifications_license_granted))

                metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.NOTIFICATION_LICENSE_OR_JOIN_EMAIL_GRANT))
            } catch (e: Exception) {
                activity?.let { DefaultErrorHandler(it as CytefenActivity).onError(e, null) }
            }
        }
    }

    fun handleNotificationResult(data: Intent) {
        // A result without a "message" extra shows nothing.
        data.getStringExtra("message")?.let {
            displaySnackbar(it)
        }
    }

    fun displaySnackbar(message: String) {
        Snackbar.make(
            binding.swipeContainer,
            message,
            Snackbar.LENGTH_LONG
        ).show()
    }

    inner class ItemSwipeCallback(private val onSwipe: (CytefenItemId) -> Unit) :
        ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START or ItemTouchHelper.END) {
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // Rows can never be reordered, so every move is refused.
            return false
        }

        /**
         * Only Item view holders with a non-null itemId trigger the delete; any other swiped
         * holder is ignored.
         */
        override fun onSwiped(
            viewHolder: RecyclerView.ViewHolder,
            direction: Int
        ) {
            (viewHolder as? NotificationAdapter.NotificationViewHolder.Item)?.itemId?.let { onSwipe(it) }
        }
    }

    companion object
}
