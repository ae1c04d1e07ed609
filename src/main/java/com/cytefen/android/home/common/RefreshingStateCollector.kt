/*
 * Mirrors a refreshing flag onto the fragment's views: the progress bar shows while the flag is
 * true, and swipe-to-refresh stays disabled until it turns false.
 */
package com.cytefen.android.home.common

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

internal class RefreshingStateCollector(
    private val base: HomeFragmentBase
) : FlowCollector<@JvmSuppressWildcards Boolean> {

    override suspend fun emit(value: Boolean) {
        // INVISIBLE, not GONE, keeps the bar's layout space.
        base.refreshingProgressBar.visibility = if (value) View.VISIBLE else View.INVISIBLE
        base.swipeContainer.isEnabled = !value
    }
}
