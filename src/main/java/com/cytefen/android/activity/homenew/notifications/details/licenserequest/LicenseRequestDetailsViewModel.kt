/*
 * Holds the notification summary for the details screen and builds
 * LicenseRequestDetailsViewModelData when the base view model asks for data. It also exposes the
 * summary's subtype, which the controller uses to choose metrics.
 */
package com.cytefen.android.activity.homenew.notifications.details.licenserequest

import android.content.Context
import com.cytefen.android.activity.homenew.notifications.details.DetailsViewModel
import com.cytefen.android.model.Notification
import com.cytefen.android.model.NotificationSummary

internal class LicenseRequestDetailsViewModel(private val _notificationSummary: NotificationSummary) : DetailsViewModel<LicenseRequestDetailsViewModelData>() {
    override fun doCreateViewModelData(context: Context, notification: Notification) = LicenseRequestDetailsViewModelData(context, notification)
    val type get() = _notificationSummary.subType
}
