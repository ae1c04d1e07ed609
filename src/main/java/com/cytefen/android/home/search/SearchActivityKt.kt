@file:JvmName("SearchActivityKt")

package com.cytefen.android.home.search

import com.cytefen.android.home.R

/**
 * This one set drives both fullscreen and the portrait lock.
 */
private val FULLSCREEN_PORTRAIT_DESTS = setOf(R.id.barcode_search_dest)

/**
 * Any destination not in this set shows the action bar.
 */
private val NO_ACTION_BAR_DESTS = setOf(R.id.barcode_search_dest)

/**
 * Determines whether fullscreen should be enabled for the destination with this Navigation ID.
 */
fun Int.shouldShowFullscreen(): Boolean {
    return FULLSCREEN_PORTRAIT_DESTS.contains(this)
}

/**
 * Determines whether portrait orientation should be locked for the destination with this Navigation ID.
 */
fun Int.shouldLockPortrait(): Boolean {
    return FULLSCREEN_PORTRAIT_DESTS.contains(this)
}

/**
 * Determines whether the action bar should be shown for the destination with this Navigation ID.
 */
fun Int.shouldShowActionBar(): Boolean {
    return !NO_ACTION_BAR_DESTS.contains(this)
}
