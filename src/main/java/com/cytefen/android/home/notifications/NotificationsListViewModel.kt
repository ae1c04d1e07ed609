package com.cytefen.android.home.notifications

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.repositories.notifications.NotificationsRepository

/**
 * Maps one repository item into the list's display model.
 */
internal fun NotificationsRepository.NotificationItem.toNotificationViewModelItem() = NotificationViewModelItem(
    createdAt = createdAt,
    authorName = triggeredByDisplayName,
    label =  message,
    smallAvatarImageId = triggeredByImageId,
    bigAvatarId = CytefenItemId(id, CytefenItemType.NOTIFICATION),
    subjectId = subject ?: "",
    unread = unread,
)
