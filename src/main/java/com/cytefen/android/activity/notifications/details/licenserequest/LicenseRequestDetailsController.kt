/*
 * Shows a license or join-organization request notification and lets the user grant or decline it.
 * doCreateView builds LicenseRequestDetailsView with a callback that receives true for grant and
 * false for decline. The callback reports a metrics action chosen from the request type and that
 * choice. It then calls handleLicenseRequest with the notification's objectId and
 * licenseRequestsRepository. On success, the listener is told to finish the notification with a
 * granted or denied message. session and viewModel are set in init from the constructor arguments;
 * the bitmap cache is obtained lazily and released in onDestroy.
 */
package com.cytefen.android.activity.notifications.details.licenserequest

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.annotation.StringRes
import com.cytefen.android.R
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.activity.notifications.details.DetailsController
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.NotificationSummary
import com.cytefen.android.model.Notifications
import com.cytefen.android.model.Session
import com.cytefen.android.model.cellimage.BitmapCacheRepository
import com.cytefen.android.repositories.licenserequest.LicenseRequestsRepository
import com.cytefen.android.util.handleLicenseRequest
import com.cytefen.android.util.ResultListener

class LicenseRequestDetailsController(private var licenseRequestsRepository: LicenseRequestsRepository, model: Notifications, item: NotificationSummary, private val listener: DetailsController.Listener) : DetailsController<LicenseRequestDetailsViewModel, LicenseRequestDetailsViewModelData>(model, item, listener) {
    /**
     * This stays null until the first doCreateView. onDestroy resets it to null after releasing
     * the cache with the same argument 1 used to obtain it.
     */
    private var bitmapCache: BitmapCache? = null
    private val session: Session

    private val viewModel: LicenseRequestDetailsViewModel

    override fun getViewModel(): LicenseRequestDetailsViewModel = viewModel

    override fun doCreateView(context: Context): View? {
        var bitmapCache = bitmapCache
        if (bitmapCache == null) {
            bitmapCache = BitmapCacheRepository.obtainBitmapCache(session, context.resources.displayMetrics, 1)
            this.bitmapCache = bitmapCache
        }
        return LicenseRequestDetailsView(context, viewModel, bitmapCache) { shouldGrant ->
            if(viewModel.type == NotificationSummary.SubType.LicenseRequest && shouldGrant) {
                MetricsEvents.makeUIAction(Action.NOTIFICATION_GRANT_LICENSE_TAPPED).report()
            } else if (viewModel.type  == NotificationSummary.SubType.JoinOrgRequest && shouldGrant) {
                MetricsEvents.makeUIAction(Action.NOTIFICATION_ADD_TO_ACCOUNT_TAPPED).report()
            } else if (viewModel.type  == NotificationSummary.SubType.JoinOrgRequest && !shouldGrant) {
                MetricsEvents.makeUIAction(Action.NOTIFICATION_ADD_TO_ACCOUNT_DECLINE_TAPPED).report()
            } else if (viewModel.type  == NotificationSummary.SubType.LicenseRequest && !shouldGrant) {
                MetricsEvents.makeUIAction(Action.NOTIFICATION_DECLINE_LICENSE_TAPPED).report()
            }
            // The request is sent only when the owner is a SessionActivity and the notification
            // data has an objectId. Otherwise the tap does nothing beyond the metric.
            val activity = getOwner()
            if (activity is SessionActivity) {
                viewModel.data?.objectId?.let {
                    handleLicenseRequest(it,
                        activity, activity, object : ResultListener {
                            override fun onSuccess() {
                                // The toast text follows the same shouldGrant value that was sent
                                // with the request.
                                @StringRes val toastMsg = if (shouldGrant) {
                                    R.string.license_request_granted
                                } else {
                                    R.string.license_request_denied
                                }
                                listener.onNotificationFinish(activity.activity.getString(toastMsg))
                            }

                            override fun onFailure(ex: Throwable) {
                            }
                        }, shouldGrant, licenseRequestsRepository)
                }
            }
        }
    }

    override fun onDestroy(isResumable: Boolean) {
        if (bitmapCache != null) {
            BitmapCacheRepository.releaseBitmapCache(1)
            bitmapCache = null
        }
        super.onDestroy(isResumable)
    }

    override fun onActionBarUpdate(): ActionBarState? {
        // no-op
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // no-op
    }

    /**
     * Assigns the two vals declared without initializers. viewModel wraps the same summary item
     * that is passed to the base class.
     */
    init {
        viewModel = LicenseRequestDetailsViewModel(item)
        session = model.session
    }
}
