package com.cytefen.android.home.home

/**
 * The sub-tabs of Home, stored by name as the last one viewed.
 */
enum class HomeCategory {
    RECENTS,
    FAVORITES,
    OFFLINE,
}
