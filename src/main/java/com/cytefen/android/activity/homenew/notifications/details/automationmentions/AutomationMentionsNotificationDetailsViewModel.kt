package com.cytefen.android.activity.homenew.notifications.details.automationmentions

import android.content.Context
import com.cytefen.android.activity.homenew.notifications.details.DetailsViewModel
import com.cytefen.android.model.Notification
import com.cytefen.android.model.NotificationSummary

/**
 * The view model of an automation's mention details: DetailsController builds its data from the loaded
 * notification, and the view reads it through data.
 */
class AutomationMentionsNotificationDetailsViewModel(summary: NotificationSummary) : DetailsViewModel<AutomationMentionsNotificationDetailsViewModelData>() {
    override fun doCreateViewModelData(context: Context, notification: Notification): AutomationMentionsNotificationDetailsViewModelData =
        AutomationMentionsNotificationDetailsViewModelData(context, notification)
}
