package com.cytefen.android.home

val TOP_LEVEL_DESTS = setOf(
    R.id.pushintro_dest,
    R.id.start_dest,
    R.id.home_dest,
    R.id.browse_dest,
    R.id.workapps_dest,
    R.id.notifications_dest
)

/**
 * subfolder_dest is not a top-level destination but still shows the bottom bar.
 */
val BOTTOM_NAV_DESTS = setOf(
    R.id.home_dest,
    R.id.browse_dest,
    R.id.workapps_dest,
    R.id.notifications_dest,
    R.id.subfolder_dest
)

val FULLSCREEN_PORTRAIT_DESTS = setOf(
    R.id.barcode_search_dest
)

val CHECK_LOCALE_DESTS = setOf(
    R.id.home_dest,
    R.id.browse_dest,
    R.id.subfolder_dest,
    R.id.notifications_dest
)

fun Int.shouldShowBottomNavigation() = BOTTOM_NAV_DESTS.contains(this)

fun Int.shouldShowFullscreen() = FULLSCREEN_PORTRAIT_DESTS.contains(this)

/**
 * Uses the same set as shouldShowFullscreen, so every full-screen destination is also locked to
 * portrait.
 */
fun Int.shouldLockPortrait() = FULLSCREEN_PORTRAIT_DESTS.contains(this)
