package com.cytefen.android.repositories.notifications

/**
 * A notification's status as the notifications table stores it.
 */
enum class NotificationsDatabaseItemStatus {
    UNSEEN,
    UNREAD,
    READ,
    ARCHIVED
}
