package com.cytefen.android.home.notifications

import androidx.recyclerview.widget.RecyclerView

/**
 * Listen for scroll events of a RecyclerView to tell the NotificationsListViewModel
 * whether the list is scrolled to its top.
 */
class NotificationsListScrollListener(
    private val view: RecyclerView,
    private val fragment: NotificationsListFragment
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Report only once scrolling settles, so positions passed during a drag or fling never
        // reach the view model.
        if (view.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            rememberIfAtTop()
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // onScrolled can also fire while idle, for example after a layout change, so the top state
        // is refreshed then too.
        if (view.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            rememberIfAtTop()
        }
    }

    fun rememberIfAtTop() {
        fragment.notificationsListViewModel.setScrolledToTopOfAll(view.isScrolledToTop)
    }
}
