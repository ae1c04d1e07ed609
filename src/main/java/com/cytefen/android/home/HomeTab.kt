package com.cytefen.android.home

/**
 * The home screen's tabs and sub-tabs; HomeActivity stores the last one viewed by name.
 */
enum class HomeTab {
    RECENTS,
    FAVORITES,
    OFFLINE,
    WORKSPACES,
    ITEMS,
    WORKAPPS,
    NOTIFICATIONS_ALL,
    NOTIFICATIONS_REQUESTS,
}
