package com.cytefen.android.home.common

import kotlinx.coroutines.delay

/** Clears the highlighted item after a short delay. */
internal suspend fun HomeFragmentBase.clearHighlightAfterDelay() {
    @Suppress("MagicNumber")
    delay(500L)
    // The cast assumes the adapter is always a HomeAdapter; any other adapter throws.
    @Suppress("Unchecked_Cast")
    (recyclerView.adapter as HomeAdapter).highlightedItemId = null
}
