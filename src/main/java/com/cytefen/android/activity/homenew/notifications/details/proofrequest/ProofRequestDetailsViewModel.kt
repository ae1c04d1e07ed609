package com.cytefen.android.activity.homenew.notifications.details.proofrequest

import android.content.Context
import com.cytefen.android.activity.homenew.notifications.details.DetailsViewModel
import com.cytefen.android.model.Notification
import com.cytefen.android.model.NotificationSummary

/**
 * The view model of a proof request details: DetailsController builds its data from the loaded
 * notification, and the view reads it through data.
 */
class ProofRequestDetailsViewModel(summary: NotificationSummary) : DetailsViewModel<ProofRequestDetailsViewModelData>() {
    override fun doCreateViewModelData(context: Context, notification: Notification): ProofRequestDetailsViewModelData =
        ProofRequestDetailsViewModelData(context, notification)
}
