package com.cytefen.android.home.notifications

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [kotlinx.coroutines.flow.FlowCollector] to set visibility for clear all button.
 *
 * @param fragment the NotificationsListFragment to which this collector is bound.
 */
internal class ShowClearAllCollector(val fragment: NotificationsListFragment) :
    FlowCollector<Boolean> {

    override suspend fun emit(showClearAll: Boolean) {
        // GONE rather than INVISIBLE, so the hidden button takes up no layout space.
        fragment.binding.clearAll.visibility = if (showClearAll) View.VISIBLE else View.GONE
    }
}
