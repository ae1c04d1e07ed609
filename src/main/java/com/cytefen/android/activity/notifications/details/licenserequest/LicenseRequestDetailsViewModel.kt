/*
 * Builds LicenseRequestDetailsViewModelData from a loaded notification and exposes the request
 * subtype from the summary given at construction.
 */
package com.cytefen.android.activity.notifications.details.licenserequest

import android.content.Context
import com.cytefen.android.activity.notifications.details.DetailsViewModel
import com.cytefen.android.model.Notification
import com.cytefen.android.model.NotificationSummary

class LicenseRequestDetailsViewModel(private val _notificationSummary: NotificationSummary) : DetailsViewModel<LicenseRequestDetailsViewModelData?>() {
    override fun doCreateViewModelData(context: Context, notification: Notification): LicenseRequestDetailsViewModelData {

        return LicenseRequestDetailsViewModelData(context, notification)
    }

    /**
     * This is read straight from the summary, so it is available before any data is created. The
     * controller's tap handler uses it to choose a metric.
     */
    val type: NotificationSummary.SubType?
        get() = _notificationSummary.subType
}
