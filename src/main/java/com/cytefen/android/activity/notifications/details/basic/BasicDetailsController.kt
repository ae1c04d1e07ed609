/*
 * Shows the details screen for a basic notification and handles taps on its push notification.
 * onCreate injects the three providers from the app's session component and builds the view model,
 * so it must run before getViewModel or doCreateView, which read the lateinit fields. doCreateView
 * gets a shared bitmap cache on first use and hands it to the view, and onDestroy gives it back.
 * launchFromPushNotification opens the notification's target, picked by subtype, and reports
 * deep-link metrics.
 */
package com.cytefen.android.activity.notifications.details.basic

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.cytefen.android.Cytefen
import com.cytefen.android.activity.notifications.details.DetailsController
import com.cytefen.android.activity.proof.WebProofActivity
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.NotificationSummary
import com.cytefen.android.model.Notifications
import com.cytefen.android.model.Session
import com.cytefen.android.model.cellimage.BitmapCacheRepository
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import javax.inject.Inject

open class BasicDetailsController(model: Notifications, item: NotificationSummary, listener: DetailsController.Listener) :
    DetailsController<BasicDetailsViewModel, BasicDetailsViewModelData>(model, item, listener) {
    /**
     * The session is only used here as the key for obtaining the shared bitmap cache.
     */
    val session: Session = model.session 
    private val metricsScreen: String? = item.subTypeRaw
    lateinit var basicDetailsViewModel: BasicDetailsViewModel
    var bitmapCache: BitmapCache? = null

    @Inject lateinit var intentProvider: SessionIntentProvider
    @Inject lateinit var accountInfoRepository: AccountInfoRepository
    @Inject lateinit var metricsProvider: MetricsProvider

    override fun onCreate(activity: CytefenActivity, controller: ViewControllerHost) {
        super.onCreate(activity, controller)
        (activity.activity.applicationContext as Cytefen).sessionComponent?.inject(this)
        basicDetailsViewModel = BasicDetailsViewModel(intentProvider)
    }

    override fun getViewModel(): BasicDetailsViewModel = basicDetailsViewModel

    override fun doCreateView(context: Context): View {
        // Obtain the notifications bitmap cache on first use.
        if (bitmapCache == null) {
            // The argument 1 must match the one passed to releaseBitmapCache in onDestroy, so that
            // each obtain is paired with a release.
            bitmapCache = BitmapCacheRepository.obtainBitmapCache(session, context.resources.displayMetrics, 1)
        }
        // bitmapCache is non-null here because the branch above assigns it whenever it was null.
        return BasicDetailsView(context, basicDetailsViewModel, bitmapCache!!, accountInfoRepository, metricsProvider)
    }

    override fun onDestroy(isTransient: Boolean) {
        // The cache is released only if this controller obtained it. Setting the field back to
        // null stops a second onDestroy from releasing twice, and lets a later doCreateView obtain
        // it again.
        if (bitmapCache != null) {
            BitmapCacheRepository.releaseBitmapCache(1)
            bitmapCache = null
        }
        super.onDestroy(isTransient)
    }
    
    override fun onActionBarUpdate(): ActionBarState? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Nothing beyond the base call happens when data is null or the owner has no activity. Only
     * AtMention, ConversationSubscription and ProofRequest subtypes start anything; any other
     * subtype is ignored.
     */
    override fun launchFromPushNotification(data: BasicDetailsViewModelData?) {
        super.launchFromPushNotification(data)
        data?.let { viewmodeldata ->
            owner?.activity?.let {
                when {
                    (viewmodeldata.summary.subType == NotificationSummary.SubType.AtMention || 
                        viewmodeldata.summary.subType == NotificationSummary.SubType.ConversationSubscription) -> {
                        // A non-empty proofUrl opens the in-app proof viewer, titled with
                        // objectName or an empty string. A null or empty proofUrl falls through to
                        // an external ACTION_VIEW on actionUrl.
                        viewmodeldata.proofUrl.takeIf { url -> !TextUtils.isEmpty(url) }?.let { url ->
                            // handle as discussion
                            WebProofActivity.showProof(owner!!.activity, url, viewmodeldata.objectName?.toString() ?: "")
                        } ?: run {
                            // handle as discussion not in proof
                            owner!!.activity.startActivity(Intent(Intent.ACTION_VIEW, viewmodeldata.actionUrl))
                        }
                        // The work-apps event needs all three: an AtMention subtype, isWorkApp
                        // exactly true (null counts as false), and the account flag switched on.
                        if (viewmodeldata.summary.subType == NotificationSummary.SubType.AtMention && viewmodeldata.isWorkApp == true
                            && accountInfoRepository.getWorkappsAtMentionEnabled()) {
                                metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.WORKAPPS_PUSH_NOTIFICATION_DEEPLINK_SUCCESS))
                        }
                        // The generic success event is reported for both subtypes in this branch,
                        // whichever way the target was opened.
                        MetricsEvents.makeUIAction(Action.PUSH_NOTIFICATIONS_DEEPLINK_SUCCESS).report()
                    }
                    (viewmodeldata.summary.subType == NotificationSummary.SubType.ProofRequest) -> {
                        owner!!.activity.startActivity(Intent(Intent.ACTION_VIEW, viewmodeldata.actionUrl))
                        MetricsEvents.makeUIAction(Action.PUSH_NOTIFICATIONS_DEEPLINK_PROOFS_SUCCESS).report()
                    }
                }
            }
        }
    }
}
