/*
 * Connects a license request or join-organization request notification to its details screen. It
 * owns a view model built from the notification summary, builds the view around a bitmap cache,
 * and reports screen and tap metrics chosen by the summary's subtype. Tapping the request button
 * sends requestLicense for the notification's object id and, on success, passes a message to the
 * listener's onNotificationFinish. doCreateView obtains the cache and onDestroy releases it, so
 * each obtain is matched by one release.
 */
package com.cytefen.android.activity.homenew.notifications.details.licenserequest

import android.content.Context
import android.content.Intent
import android.view.View
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.activity.homenew.notifications.details.DetailsController
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.NotificationSummary
import com.cytefen.android.model.Notifications
import com.cytefen.android.model.Session
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.model.cellimage.BitmapCacheRepository
import com.cytefen.android.util.requestLicense
import com.cytefen.android.util.ResultListener

internal class LicenseRequestDetailsController(model: Notifications, item: NotificationSummary, private val listener: DetailsController.Listener) : DetailsController<LicenseRequestDetailsViewModel, LicenseRequestDetailsViewModelData>(model, item, listener) {
    /**
     * Null before the first doCreateView and again after onDestroy, so onDestroy knows whether
     * there is a cache to release.
     */
    private var bitmapCache : BitmapCache? = null
    private val session : Session = model.getSession()

    private val viewModel = LicenseRequestDetailsViewModel(item)

    override fun reportMetricsScreen() {
        // A null subtype reports nothing, and subtypes other than the two request kinds fall into
        // the empty branch.
        viewModel.type?.let {
            when (it) {
                NotificationSummary.SubType.LicenseRequest -> MetricsScreen.NOTIFICATION_DETAILS_LICENSE_REQUEST.report()
                NotificationSummary.SubType.JoinOrgRequest -> MetricsScreen.NOTIFICATION_DETAILS_JOIN_ORG.report()
                else -> {}
            }
        }
    }

    override fun doCreateView(context: Context): View {
        // The cache is created once per controller, so a repeated doCreateView reuses it and
        // stays paired with the single release in onDestroy.
        bitmapCache = bitmapCache ?: BitmapCacheRepository.obtainBitmapCache(session, context.resources.displayMetrics, 1)

        // The trailing lambda runs on every button tap and reports the tap metric first, so the
        // metric is sent even when no request follows.
        return LicenseRequestDetailsView(context, viewModel, bitmapCache!!) {
            viewModel.type?.let {
                when (it) {
                    NotificationSummary.SubType.LicenseRequest -> MetricsEvents.makeUIAction(Action.NOTIFICATION_GRANT_LICENSE_TAPPED).report()
                    NotificationSummary.SubType.JoinOrgRequest -> MetricsEvents.makeUIAction(Action.NOTIFICATION_ADD_TO_ACCOUNT_TAPPED).report()
                    else -> {}
                }
            }

            // Without a SessionActivity owner the tap ends after the metric, because
            // requestLicense is given the activity in two of its arguments.
            val activity = owner as? SessionActivity ?: return@LicenseRequestDetailsView

            // If the view model has no data yet, or the content carried no object id, the tap
            // sends no request.
            viewModel.getData()?.objectId?.let {
                requestLicense(it, activity, activity, object : ResultListener {
                    override fun onSuccess() {
                        // On success a string resource is resolved through the activity and handed
                        // to the listener; onFailure does nothing, so the screen stays as it is.
                        listener.onNotificationFinish(activity.getString(2131821411))
                    }

                    override fun onFailure(ex: Throwable) { /* no-op */ }
                })
            }
        }
    }

    override fun onDestroy(isResumable: Boolean) {
        // Release only what was obtained, and clear the field so a second onDestroy does not
        // release it again.
        if (bitmapCache != null) {
            // Passes the same 1 that doCreateView gave to obtainBitmapCache, keeping the release
            // matched to the obtain.
            BitmapCacheRepository.releaseBitmapCache(1)
            bitmapCache = null
        }
        super.onDestroy(isResumable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // currently no-op
    }

    /**
     * Returns null, so this screen supplies no action bar update.
     */
    override fun onActionBarUpdate() = null
    override fun getViewModel() = viewModel
}
