package com.cytefen.android.repositories.notifications

/**
 * A notification's status as the server sends it.
 */
enum class NotificationsApiStatus {
    UNSEEN,
    UNREAD,
    READ,
    ARCHIVED
}
