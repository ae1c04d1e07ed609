package com.cytefen.android.activity.sheet.view.mobile

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays the row cards out in a vertical list. A smooth scroll to a card brings it to the top of the
 * list, where the card being edited is shown.
 */
class CardLayoutManager(
    private val controller: BaseMobileViewController,
    private val recyclerView: RecyclerView,
    context: Context
) : LinearLayoutManager(context) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }
        scroller.targetPosition = position
        controller.isScrollingProgrammed = true
        startSmoothScroll(scroller)
    }
}
