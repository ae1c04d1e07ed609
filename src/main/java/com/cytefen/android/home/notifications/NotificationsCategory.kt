package com.cytefen.android.home.notifications

/**
 * The sub-tabs of the notification center, stored by name as the last one viewed.
 */
enum class NotificationsCategory {
    ALL_NOTIFICATIONS,
    REQUEST_NOTIFICATIONS,
}
