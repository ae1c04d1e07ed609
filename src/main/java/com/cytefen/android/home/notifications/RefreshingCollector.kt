package com.cytefen.android.home.notifications

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [kotlinx.coroutines.flow.FlowCollector] to set visibility for refreshing progress bar,
 * and enable state for swipe container.
 *
 * @param fragment the NotificationsListFragment to which this collector is bound.
 */
internal class RefreshingCollector(val fragment: NotificationsListFragment) :
    FlowCollector<Boolean> {

    override suspend fun emit(refreshing: Boolean) {
        // INVISIBLE keeps the bar's space, so the layout does not shift when it toggles.
        fragment.binding.refreshingProgressBar.visibility =
            if (refreshing) View.VISIBLE else View.INVISIBLE
        // Swipe is disabled while refreshing, so no second pull can start meanwhile.
        fragment.binding.swipeContainer.isEnabled = !refreshing
    }
}
