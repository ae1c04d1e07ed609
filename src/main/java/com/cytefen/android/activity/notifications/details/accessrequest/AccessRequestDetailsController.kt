/*
 * Drives the access-request notification details screen: onCreate injects dependencies, obtains a
 * shared bitmap cache, builds the view model and starts two coroutines on the main scope that
 * collect its flows. One collector turns click events into an email intent or an asset-opening
 * intent and then acknowledges each event with onClickEventHandled. The other dismisses any open
 * dialog on every UI state, then shows a progress dialog, a result toast, or an error alert whose
 * dismissal can also close the screen. onCreate must run before getViewModel or doCreateView,
 * because both rely on fields it assigns; onDestroy cancels the collectors and releases the cache.
 */
package com.cytefen.android.activity.notifications.details.accessrequest

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.cytefen.android.R
import com.cytefen.android.Cytefen
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.activity.notifications.details.DetailsController
import com.cytefen.android.activity.notifications.details.accessrequest.AccessRequestDetailsViewModel.ClickEventStates
import com.cytefen.android.activity.notifications.details.accessrequest.AccessRequestDetailsViewModel.UiState
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.framework.util.DialogTracker
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.NotificationSummary
import com.cytefen.android.model.Notifications
import com.cytefen.android.model.Session
import com.cytefen.android.model.cellimage.BitmapCacheRepository
import com.cytefen.android.repositories.accessrequest.AccessRequestRepository
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class AccessRequestDetailsController(
    model: Notifications,
    private val notificationSummary: NotificationSummary,
    listener: DetailsController.Listener
) : DetailsController<AccessRequestDetailsViewModel, AccessRequestDetailsViewModelData>(model,notificationSummary,listener), CoroutineScope by MainScope() {

    protected val session: Session = model.session
    /**
     * Null until onCreate obtains it and again after onDestroy releases it; doCreateView
     * dereferences it with !!, so the view must not be created outside that window.
     */
    private var bitmapCache: BitmapCache? = null
    private lateinit var viewModel : AccessRequestDetailsViewModel

    /**
     * The lateinit dependencies below are filled by the sessionComponent inject call in onCreate;
     * reading one before it is set throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var sessionIntentProvider: SessionIntentProvider

    @Inject
    lateinit var metricsProvider: MetricsProvider

    @Inject
    lateinit var accessRequestRepository: AccessRequestRepository

    /**
     * Created in onCreate from the owning activity; the state collector uses it to dismiss and
     * show progress dialogs.
     */
    var dialogTracker: DialogTracker? = null

    override fun onCreate(owner: CytefenActivity, actionsController: ViewControllerHost) {
        super.onCreate(owner, actionsController)

        (owner.activity.applicationContext as Cytefen).sessionComponent?.inject(this)

        // The same argument is passed to releaseBitmapCache in onDestroy, so each obtain here is
        // paired with one release.
        bitmapCache = BitmapCacheRepository.obtainBitmapCache(
            session,
            owner.activity.resources.displayMetrics,
            1
        )
        viewModel = AccessRequestDetailsViewModel(
            notificationSummary,
            accessRequestRepository,
            metricsProvider,
            owner.activity as SessionActivity
        )
        dialogTracker = DialogTracker(owner.activity)

        // MainScope runs these collectors on the main thread, so they can start activities and
        // show dialogs directly.
        launch {
            viewModel.itemClickFlow.collect {
                // Click states other than EmailClick and AssetClick are ignored and are not
                // acknowledged.
                if (it is ClickEventStates.EmailClick) {
                    handleEmailClickState(owner)
                } else if (it is ClickEventStates.AssetClick) {
                    handleAssetClickState(owner)
                }
            }
        }
        launch {
            viewModel.accessRequestStateFlow.collect { uiState ->
                dialogTracker?.dismissActiveDialog()
                when (uiState) {
                    // Loading and Ready show the screen itself; there is no dialog for them.
                    UiState.Loading, UiState.Ready -> {}
                    is UiState.ActionInProgress -> {
                        dialogTracker?.showDelayedProgress(
                            0,
                            owner.activity.getString(R.string.license_request_processing),
                            null
                        )
                    }
                    is UiState.Success -> {
                        handleSuccessState(owner, uiState)
                    }
                    is UiState.Error -> {
                        handleErrorState(owner, uiState)
                    }
                    is UiState.NoDataError -> {
                        // Passing true makes dismissing this alert also press back, so the screen
                        // closes when there is no data to show.
                        showErrorDialog(
                            owner,
                            R.string.error_generic_server_message,
                            true
                        )
                    }
                }
            }

        }
    }

    private fun handleEmailClickState(owner: CytefenActivity) {
        // The tap is reported before the intent is started, so it is counted even when no email
        // app is installed.
        val requestSenderEvent = MetricsEvents.makeUIAction(Action.USER_TAPPED)
        metricsProvider.reportEvent(requestSenderEvent)
        try {
            ContextCompat.startActivity(
                owner.activity,
                Intent(Intent.ACTION_SENDTO).apply {
                    // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps, and
                    // the recipient comes from EXTRA_EMAIL; a null person yields an array holding
                    // one null.
                    data = Uri.parse("mailto:")
                    val currentPerson = viewModel.person
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(currentPerson?.email))
                },
                null
            )
        } catch (e: ActivityNotFoundException) {
            // A missing email app is only reported as a non-fatal; the user sees no message.
            metricsProvider.reportNonFatal(e, "Email client not found")
        }
        // Called on every path, including the caught exception, so the click event is always
        // cleared.
        viewModel.onClickEventHandled()
    }

    private fun handleAssetClickState(owner: CytefenActivity) {
        try {
            val assetId = viewModel.assetId
            // A null asset id does nothing, while an id with a null type shows the not-viewable
            // alert.
            if (assetId != null) {
                val assetType = viewModel.assetType
                if (assetType != null) {
                    ContextCompat.startActivity(
                        owner.activity,
                        sessionIntentProvider.getStartIntent(
                            owner.activity,
                            CytefenItemId(assetId, assetType)
                        ),
                        null
                    )
                } else {
                    showErrorDialog(
                        owner,
                        R.string.access_request_asset_is_not_viewable,
                        false
                    )
                }
            }
        } catch (e: Exception) {
            showErrorDialog(
                owner,
                R.string.access_request_asset_is_not_viewable,
                false
            )
        }
        viewModel.onClickEventHandled()
    }

    private fun handleSuccessState(
        owner: CytefenActivity,
        uiState: UiState.Success
    ) {
        // The lowercased object type is sent as the asset label with both approve and decline
        // events.
        val assetTypeToLog: String = viewModel.apiObjectType.lowercase()
        val map =
            mutableMapOf<Label, Any>(
                Label.ASSET to assetTypeToLog,
                Label.LOCATION to "notification"
            )

        val stringId: Int
        // isApproved selects both the toast text and the metrics action; the same label map goes
        // with either one.
        if (uiState.isApproved) {
            stringId = R.string.access_request_approved
            metricsProvider.reportEvent(
                MetricsEvents.makeUIAction(
                    Action.ACCESS_REQUEST_APPROVED,
                    map
                )
            )
        } else {
            stringId = R.string.access_request_declined
            metricsProvider.reportEvent(
                MetricsEvents.makeUIAction(
                    Action.ACCESS_REQUEST_DECLINED,
                    map
                )
            )
        }
        Toast.makeText(owner.activity, owner.activity.getString(stringId), Toast.LENGTH_SHORT)
            .show()
        // The result is set before going back so the caller receives the id of the notification
        // that was handled.
        owner.activity.setResult(
            2127,
            Intent().apply {
                putExtra(
                    "access_request_notification_id",
                    notificationSummary.id
                )
            }
        )
        // The screen closes after every successful approve or decline.
        owner.activity.onBackPressed()
    }

    private fun handleErrorState(owner: CytefenActivity, uiState: UiState.Error) {
        // Chooses the message in two stages: the approve or decline default comes first, then a
        // matching error code replaces it. For example, a failed approve with code 1006 shows the
        // duplicate-request message.
        var stringId = R.string.access_request_unable_to_decline

        if (uiState.isApproved) {
            stringId = R.string.access_request_unable_to_approve
        }
        when (uiState.errorCode) {
            1004 -> stringId = R.string.error_1004
            1006 -> stringId = R.string.access_request_is_duplicate
            1361 -> stringId = R.string.access_request_safe_sharing_error
        }
        showErrorDialog(owner, stringId, false)
    }

    /**
     * Runs when the error alert is dismissed; the view model is told first, then the activity goes
     * back only if the alert asked for it.
     */
    private fun onErrorDismissed(onBackPressed: Boolean) {
        viewModel.onDismissError()
        if (onBackPressed) {
            // This reads the base class's nullable owner, so a missing owner skips the back press.
            val owner: CytefenActivity? = owner
            owner?.activity?.onBackPressed()
        }
    }

    private fun showErrorDialog(
        owner: CytefenActivity,
        errorMessageId: Int,
        shouldGoBack: Boolean
    ) {
        val resources =
            owner.activity.resources

        // The lambda runs when the user dismisses the alert.
        owner.errorAlert(resources.getString(errorMessageId)) {
            onErrorDismissed(
                shouldGoBack
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Reports the screen on every start, so returning to the screen counts again.
        reportMetricsScreen()
    }

    override fun reportMetricsScreen() {
        metricsProvider.reportScreen(MetricsScreen.NOTIFICATION_ACCESS_REQUEST)
    }

    override fun getViewModel(): AccessRequestDetailsViewModel {
        return viewModel
    }

    override fun doCreateView(context: Context): View {
        // Requires onCreate to have run, because the cache and the view model are assigned there.
        return AccessRequestDetailsView(
            context,
            viewModel,
            bitmapCache!!
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onDestroy(isResumable: Boolean) {
        // cancelChildren stops both collectors but keeps the scope's Job active.
        coroutineContext.cancelChildren()
        // The null check makes a second onDestroy, or one with no prior onCreate, skip the release
        // so it is never unbalanced.
        if (bitmapCache != null) {
            BitmapCacheRepository.releaseBitmapCache(1)
            bitmapCache = null
        }
    }

    override fun onActionBarUpdate(): ActionBarState? {
        // Returning null supplies no action bar state for this screen.
        return null
    }
}
