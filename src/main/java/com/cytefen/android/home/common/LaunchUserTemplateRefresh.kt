package com.cytefen.android.home.common

private suspend fun HomeFragmentBase.refreshIfAttached() {
    // Skips the refresh once the fragment is detached from its activity.
    if (activity != null) {
        refreshRecyclerViewContent(true)
    }
}
