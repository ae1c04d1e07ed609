package com.cytefen.android.activity.notifications

/**
 * The moves between notifications on the details screen: to the older or newer neighbour, or to
 * the next one after the shown one is deleted.
 */
enum class NavigateNotification {
    OLDER,
    NEWER,
    NEXT,
}
