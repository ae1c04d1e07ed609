/*
 * Shows one notification at a time within a session and steps to newer or older ones through a
 * view model built from the ID and flag in the start intent. onCreate injects dependencies, checks
 * the extras, wires the two navigation buttons and collects the view model's state flow while the
 * activity is started. Each state with notifications enables the buttons and navigates the nav
 * host only when the current ID differs from the one already shown, which survives recreation
 * through saved state. Controller end events, an empty state and errors all go through
 * markAsStaleAndFinish.
 */
package com.cytefen.android.activity.notifications

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.cytefen.android.Cytefen
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.activity.notifications.details.DetailsController
import com.cytefen.android.databinding.ActivityNotificationsBinding
import com.cytefen.android.di.SessionComponent
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.logger.Logger
import com.cytefen.android.model.NotificationSummary
import com.cytefen.android.repositories.notifications.NotificationsRepository
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.launch

class NotificationDetailsActivity : SessionActivity() {

    companion object {
        private const val EXTRA_NOTIFICATION_ID = "notification_id"
        private const val EXTRA_REQUESTS_ONLY = "requests_only"
        private const val EXTRA_MESSAGE = "message"
        private const val STATE_DISPLAYED_ID = "displayed_notification_id"

        /**
         * Builds the only intent onCreate accepts, because both extras must be present or onCreate
         * throws IllegalStateException.
         */
        fun getStartIntent(context: Context, notificationId: Long, requestsOnly: Boolean): Intent {
            val startIntent = Intent(context, NotificationDetailsActivity::class.java)
            startIntent.putExtra(EXTRA_NOTIFICATION_ID, notificationId)
            startIntent.putExtra(EXTRA_REQUESTS_ONLY, requestsOnly)
            return startIntent
        }
    }

    @Inject
    lateinit var notificationsRepository: NotificationsRepository

    @Inject
    lateinit var sessionIntentProvider: SessionIntentProvider

    lateinit var viewModel: NotificationDetailViewModel

    lateinit var binding: ActivityNotificationsBinding

    lateinit var sessionComponent: SessionComponent

    /**
     * Null until the first WithNotifications state arrives. It is restored from STATE_DISPLAYED_ID
     * so that a recreated activity does not navigate again to the notification it already shows.
     */
    private var displayedNotificationId: Long? = null

    /**
     * The not-found, finish and failure callbacks all end the screen through markAsStaleAndFinish.
     * Only onNotificationFinish passes its message on as the result.
     */
    internal val detailsControllerListener = object : DetailsController.Listener {

        override fun onNotificationLoaded(id: Long) {
            // Marks the loaded notification as read in local storage inside a coroutine, so the
            // callback returns without waiting for it.
            launch {
                notificationsRepository.markAsReadLocal(id)
            }
        }

        override fun onNotificationNotFound(id: Long) {
            markAsStaleAndFinish()
        }

        override fun onNotificationFinish(resultMessage: CharSequence) {
            markAsStaleAndFinish(resultMessage = resultMessage)
        }

        override fun onNotificationFailure() {
            markAsStaleAndFinish()
        }

        override fun onDeleteNotification(item: NotificationSummary) {
            // Deleting only tells the view model to clear the current entry. The next state from
            // the flow then decides whether to navigate or, for NoNotifications, to finish.
            viewModel.onClearCurrentNotification()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val appComponent = (this.application as Cytefen).sessionComponent
        // Without a session component nothing can be injected. super.onCreate still runs, with
        // null so that no saved state is restored, and then the activity restarts.
        if (appComponent == null) {
            super.onCreate(null)
            finishAndRestart()
            return
        } else {
            sessionComponent = appComponent
            // Injection runs before super.onCreate, so the lateinit fields are set before the base
            // class's onCreate runs.
            sessionComponent.inject(this)
            super.onCreate(savedInstanceState)
            // When the base class reports that it is not initialized, the rest of setup is
            // skipped.
            if (!isInitialized) return
        }

        if (intent.extras?.containsKey(EXTRA_NOTIFICATION_ID) != true ||
            intent.extras?.containsKey(EXTRA_REQUESTS_ONLY) != true) {
            throw IllegalStateException(
                "NotificationsActivity must only be created via NotificationsActivity.getStartIntent"
            )
        }

        val initialNotificationId =
            intent.extras!!.getLong(EXTRA_NOTIFICATION_ID)
        val requestsOnly = intent.extras!!.getBoolean(EXTRA_REQUESTS_ONLY)
        // The factory carries the start ID and the requests-only flag. ViewModelProvider uses it
        // to create the view model once and returns the same instance after a configuration
        // change.
        val factory =
            NotificationsViewModelFactory(initialNotificationId, requestsOnly, notificationsRepository)
        viewModel = ViewModelProvider(this, factory)[NotificationDetailViewModel::class.java]
        if (savedInstanceState?.containsKey(STATE_DISPLAYED_ID) == true) {
            displayedNotificationId = savedInstanceState.getLong(STATE_DISPLAYED_ID)
        }

        binding = ActivityNotificationsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.navigateNewer.setOnClickListener {
            viewModel.onNavigateNotification(NavigateNotification.NEWER)
        }

        binding.navigateOlder.setOnClickListener {
            viewModel.onNavigateNotification(NavigateNotification.OLDER)
        }

        prepareActionBar()
        observeFlows()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The ID is written only once a notification has been displayed. A null ID leaves the key
        // absent, and onCreate checks for that with containsKey.
        displayedNotificationId?.let { outState.putLong(STATE_DISPLAYED_ID, it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // When this activity is the root of its task there is nothing to return to, so Up
                // also opens the home screen at the notifications item. The super call runs in
                // either case.
                if (isTaskRoot) {
                    startActivity(
                        sessionIntentProvider.getHomeIntent(
                            this,
                            CytefenItemId.NOTIFICATIONS
                        )
                    )
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun onFailure(exception: Exception) {
        DefaultErrorHandler(this).onError(exception) {
            markAsStaleAndFinish()
        }
    }

    fun prepareActionBar() {
        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar!!
        actionBar.setDisplayShowHomeEnabled(true)
        actionBar.setDisplayHomeAsUpEnabled(true)
    }

    fun observeFlows() {
        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED and restarts each time
            // it returns there, so UI updates never reach a stopped activity.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.notificationDetailsStateFlow.collect { state ->
                    @Suppress("Detekt.MagicNumber")
                    when (state) {
                        is NotificationDetailsState.InitialNotification -> {
                            Logger.v("Initialized with notification ${state.initialId}.")
                        }

                        is NotificationDetailsState.WithNotifications -> {
                            binding.navigateNewer.isEnabled = state.newerId != null
                            binding.navigateOlder.isEnabled = state.olderId != null

                            // For example, a state with currentId 5 followed by another with
                            // currentId 5 and a new olderId only updates the buttons. Navigation
                            // happens only when the ID changes, say to 6.
                            if (state.currentId != displayedNotificationId) {
                                displayedNotificationId = state.currentId
                                binding.navHostFragment.findNavController().navigate(
                                    NotificationDetailsFragmentDirections.detailsAction(state.currentId)
                                )
                            }
                        }

                        NotificationDetailsState.NoNotifications -> {
                            markAsStaleAndFinish()
                        }
                    }
                }
            }
        }
    }

    /**
     * Used by the controller callbacks, onFailure and the NoNotifications state, so every exit
     * marks the repository stale first.
     */
    fun markAsStaleAndFinish(resultMessage: CharSequence? = null) {
        launch {
            try {
                notificationsRepository.markAsStale()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Nothing to do if there is a failure here.
            }

            if (isTaskRoot) {
                startActivity(
                    sessionIntentProvider.getHomeIntent(
                        this@NotificationDetailsActivity,
                        CytefenItemId.NOTIFICATIONS
                    )
                )
            }
            // Only the onNotificationFinish path supplies a message. The other exits finish
            // without setting a result.
            if (resultMessage != null) {
                setResult(RESULT_OK, Intent().putExtra(EXTRA_MESSAGE, resultMessage))
            }
            finish()
        }
    }

    /**
     * No metrics screen is reported for this activity.
     */
    override fun reportMetricsScreen() {}
}
