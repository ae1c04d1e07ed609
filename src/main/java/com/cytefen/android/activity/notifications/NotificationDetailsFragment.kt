/*
 * Shows one notification inside its hosting activity by loading it and handing it to a legacy view
 * controller. onAttach injects the repositories from the activity's session component, and
 * onCreateView inflates the layout and builds the view controller switcher. onViewCreated then
 * launches a coroutine that finds the notification locally or downloads it, builds a details
 * controller and stacks it on the switcher. Menu, configuration and destroy callbacks are
 * forwarded to the switcher, so they expect it to exist already. Failures other than cancellation
 * go to the activity's onFailure.
 */
package com.cytefen.android.activity.notifications

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.cytefen.android.AppController
import com.cytefen.android.activity.base.DefaultViewControllerHost
import com.cytefen.android.activity.notifications.details.DetailsControllerFactory
import com.cytefen.android.databinding.FragmentNotificationDetailsBinding
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.util.ExternalUriLauncher
import com.cytefen.android.model.NotificationSummary
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.imagemap.ImageMapRepository
import com.cytefen.android.repositories.licenserequest.LicenseRequestsRepository
import com.cytefen.android.repositories.notifications.NotificationsRepository
import com.cytefen.android.util.viewBinding
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Implements a fragment that will be attached to [NotificationDetailsActivity], which is responsible for retrieving
 * a notification and displaying it
 */
class NotificationDetailsFragment : Fragment() {

    var binding: FragmentNotificationDetailsBinding by viewBinding()
    val safeArgs: NotificationDetailsFragmentArgs by navArgs()
    /**
     * Read from the navigation arguments on every access rather than cached.
     */
    val notificationId: Long
        get() = safeArgs.id

    /**
     * Assigned in onCreateView; only onDestroy checks whether it was set, because a fragment can
     * be destroyed without ever creating its view.
     */
    lateinit var viewControllerSwitcher: ViewControllerSwitcherBase
    lateinit var serverLocale: Locale

    /**
     * These are filled in onAttach, so reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var accountInfoRepository: AccountInfoRepository
    @Inject lateinit var imageMapRepository: ImageMapRepository
    @Inject lateinit var licenseRequestsRepository: LicenseRequestsRepository
    @Inject lateinit var metricsProvider: MetricsProvider
    @Inject lateinit var notificationsRepository: NotificationsRepository
    @Inject lateinit var sessionIntentProvider: SessionIntentProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the framework never calls the menu callbacks below that forward to the
        // switcher.
        setHasOptionsMenu(true)
    }

    /**
     * Injection needs the host to be a NotificationDetailsActivity; any other host makes the cast
     * throw ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as NotificationDetailsActivity).sessionComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        binding = FragmentNotificationDetailsBinding.inflate(inflater, container, false)
        // The hosting activity must be both a CytefenActivity and a CytefenActivityBase, or
        // these casts throw.
        viewControllerSwitcher = ViewControllerSwitcherBase(
            requireActivity() as CytefenActivity,
            ViewHostImpl(DefaultViewControllerHost(requireActivity() as CytefenActivityBase))
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws NullPointerException here, before any loading starts, if the account has no
        // locale.
        serverLocale = accountInfoRepository.getLocale()!!

        // Launch coroutine to either lookup the notification id in the local DB, or if it isn't there, get it from
        // the server
        viewLifecycleOwner.lifecycleScope.launch {
            // The coroutine is bound to the view lifecycle, so it is cancelled when the view is
            // destroyed.
            try {
                createDetailsController()
            } catch (e: Exception) {
                // Cancellation is rethrown so that a destroyed view ends the coroutine quietly
                // instead of being reported to the activity as a failure.
                if (e is CancellationException) {
                    throw e
                }
                (requireActivity() as NotificationDetailsActivity).onFailure(e)
            }
        }
    }

    /**
     * Local lookup comes first and the server is asked only when it returns null; a null download
     * result throws at the !! and ends up in the activity's onFailure.
     */
    suspend fun createDetailsController() {
        var notificationItem = notificationsRepository.lookup(notificationId)
        // Can't find that notification locally, try the server
        if (notificationItem == null) {
            notificationItem = notificationsRepository.downloadNotification(notificationId)!!
        }

        // Basic notifications of the dynamic subtype are always downloaded again from the server
        if (NotificationSummary.Type.parse(notificationItem.type) == NotificationSummary.Type.Basic &&
            NotificationSummary.SubType.parse(notificationItem.subtype) == NotificationSummary.SubType.Dynamic
        ) {
            // This runs even when the local lookup succeeded, so the Basic/Dynamic pair always
            // shows server data.
            notificationItem = notificationsRepository.downloadNotification(notificationId)!!
        }

        // The progress bar is hidden only once a notification is in hand; on failure it stays
        // visible.
        binding.progressBar.visibility = View.GONE

        createDetailsController(notificationItem)
    }

    override fun onDestroy() {
        // Skipped when onCreateView never ran, since reading an unset lateinit property would
        // throw.
        if (::viewControllerSwitcher.isInitialized) {
            viewControllerSwitcher.clearAll()
        }
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Assumes the view was created; before that the switcher is unset and this throws.
        viewControllerSwitcher.onConfigurationChanged(newConfig)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        viewControllerSwitcher.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        viewControllerSwitcher.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The switcher gets the first chance at the item; the default handling runs only when it
        // returns false.
        return viewControllerSwitcher.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)
    }

    fun createDetailsController(notificationItem: NotificationsRepository.NotificationItem) {
        val parentActivity = requireActivity() as NotificationDetailsActivity
        val detailsController = DetailsControllerFactory.createController(
            accountInfoRepository,
            licenseRequestsRepository,
            parentActivity.session.notifications,
            notificationItem.toNotificationSummary(),
            parentActivity.detailsControllerListener,
            ExternalUriLauncher(parentActivity.dialogTracker, requireContext())
        )
        // The flag is read and then cleared, so only the first details controller built after a
        // push-notification launch is marked as coming from one.
        val sharedPreferencesManager = AppController.getInstance().sharedPreferences
        if (sharedPreferencesManager.isOpenFromPushNotification) {
            detailsController.setFromPushNotification(true)
            sharedPreferencesManager.isOpenFromPushNotification = false
        }

        // The new controller is drawn into controllerContainer on top of whatever the switcher
        // already holds.
        viewControllerSwitcher.addOnTop(
            detailsController,
            ViewControllerSwitcherBase.RegenerativeViewPresenter(binding.controllerContainer)
        )
    }

    /**
     * Delegates everything to the default host, except action bar invalidation, which is left to the activity.
     */
    inner class ViewHostImpl(defaultHost: ViewControllerHost) : ViewControllerHost by defaultHost {
        /**
         * Intentionally empty, so the default host's behaviour is bypassed for this one call.
         */
        override fun invalidateActionBar() {
            // Handled by the hosting activity
        }
    }
}

/**
 * Copies the fields across in constructor order; unread becomes Status.Unread or Status.Read, and
 * a null details gives a null template.
 */
fun NotificationsRepository.NotificationItem.toNotificationSummary(): NotificationSummary {
    return NotificationSummary(
        id,
        createdAt,
        type,
        subtype,
        tabType,
        title,
        subject,
        message,
        if (unread) NotificationSummary.Status.Unread else NotificationSummary.Status.Read,
        triggeredByJson,
        details?.template,
    )
}
