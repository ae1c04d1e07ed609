/*
 * Forces a recycler view refresh, but only while the fragment is attached to an activity.
 */
package com.cytefen.android.home.common

internal suspend fun HomeFragmentBase.refreshIfAttached() {
    if (activity != null) {
        refreshRecyclerViewContent(true)
    }
}
