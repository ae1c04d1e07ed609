package com.cytefen.android.home.notifications

import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.HomeTab
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [kotlinx.coroutines.flow.FlowCollector] to set the last selected root tab.
 *
 * @param fragment the NotificationsListFragment to which this collector is bound.
 */
internal class SetLastRootTabCollector(val fragment: NotificationsListFragment) :
    FlowCollector<HomeTab> {

    /**
     * Throws if the fragment is detached or its activity is not a HomeActivity; neither the lookup
     * nor the cast is checked.
     */
    override suspend fun emit(tab: HomeTab) {
        (fragment.requireActivity() as HomeActivity).setLastRootTabViewed(tab)
    }
}
