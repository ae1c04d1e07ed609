package com.cytefen.android.activity.sheet.view.mobile

import androidx.recyclerview.widget.RecyclerView

/**
 * Ends a programmed scroll of the card list: once the list comes to rest, later scrolling is the
 * user's again (and may hide the toolbar and the add button).
 */
class CardScrollListener(
    private val recyclerView: RecyclerView,
    private val controller: BaseMobileViewController
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            controller.isScrollingProgrammed = false
        }
    }
}
