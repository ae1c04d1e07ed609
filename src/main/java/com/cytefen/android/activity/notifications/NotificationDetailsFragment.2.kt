package com.cytefen.android.activity.notifications

import com.cytefen.android.model.NotificationSummary
import com.cytefen.android.repositories.notifications.NotificationsRepository

/**
 * Maps an unread flag to Status.Unread and otherwise to Read. A null details gives a null
 * template.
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
