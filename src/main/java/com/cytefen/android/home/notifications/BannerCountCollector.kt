package com.cytefen.android.home.notifications

import android.view.View
import com.cytefen.android.home.R
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [kotlinx.coroutines.flow.FlowCollector] to set text and visibility for new notifications banner.
 *
 * @param fragment the NotificationsListFragment to which this collector is bound.
 */
internal class BannerCountCollector(val fragment: NotificationsListFragment) :
    FlowCollector<Int?> {

    override suspend fun emit(count: Int?) {
        // A null count hides the banner; the old text is left as it was while hidden.
        fragment.binding.newNotificationsBanner.visibility =
            if (count != null) View.VISIBLE else View.GONE
        if (count != null) {
            // count is passed twice: once to choose the plural form, once as the format argument,
            // so 3 picks the plural form showing 3.
            fragment.binding.newNotificationCount.text =
                fragment.requireContext().resources.getQuantityString(
                    R.plurals.home_new_notifications_indicator,
                    count, count
                )
        }
    }
}
