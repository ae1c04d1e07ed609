package com.cytefen.android.activity.sheet.view.card.lanescroller

import androidx.recyclerview.widget.LinearLayoutManager

// Creates a new LinearLayoutManager for the scroller's context.
internal class LayoutManagerFactory(private val scroller: LaneScroller) : Function0<LinearLayoutManager> {
    /**
     * Each call returns a new manager bound to the scroller's context, never a shared one.
     */
    override fun invoke(): LinearLayoutManager = LinearLayoutManager(scroller.context)
}
