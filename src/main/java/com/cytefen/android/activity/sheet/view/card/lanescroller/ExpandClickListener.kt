/*
 * Click handler that expands a collapsed lane: the full lane grows from zero width and fades in
 * while the compact lane fades out over 250 ms, after which the lane is marked expanded, the
 * listener is told, and the scroller moves to the lane.
 */
package com.cytefen.android.activity.sheet.view.card.lanescroller

import android.view.View
import android.view.animation.DecelerateInterpolator

import com.cytefen.android.activity.sheet.view.card.LaneIndex
import com.cytefen.android.activity.sheet.view.card.isVisible
import com.cytefen.android.util.ScreenUtil

internal class ExpandClickListener(
        private val scroller: LaneScroller,
        private val lvh: LaneScroller.LaneViewHolder,
        private val lane: LaneIndex
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // An already expanded or animating lane is only scrolled into view.
        if (lvh.isAnimating || lvh.fullLane.isVisible()) {
            scroller.scrollToLane(lane, true)
            return
        }

        if (ScreenUtil.isPortrait(scroller.context)) {
            val laneView = scroller.laneLayout.getChildAt(lane.toInt())
            // For example left 600, endPadding 40, lanePadding 16 give dest 576; with scrollX 100
            // the scroll moves by 476.
            val dest = laneView.left - scroller.endPadding + scroller.lanePadding
            scroller.scroller.startScroll(scroller.scrollX, scroller.scrollY, dest - scroller.scrollX, 0, 250)
        }

        lvh.isAnimating = true

        lvh.fullLane.pivotX = 0f

        lvh.fullLane.visibility = View.VISIBLE
        lvh.fullLane.alpha = 0f
        // Starts at zero width and opacity so the animation grows it from the left edge.
        lvh.fullLane.scaleX = 0f

        lvh.fullLane.animate()
                .scaleX(1f)
                .setDuration(250)
                .setInterpolator(DecelerateInterpolator())
                .alpha(1f)
                .start()

        // fade out
        lvh.compactLane.animate()
                .alpha(0f)
                .setDuration(250)
                .setInterpolator(DecelerateInterpolator())
                .withEndAction(Runnable {
                    lvh.compactLane.alpha = 1f

                    scroller.listener!!.onLaneCollapsed(lane, false)
                    lvh.isAnimating = false
                    lvh.setLaneCollapsed(false)
                    // Scrolls again once the lane has its full width.
                    scroller.scrollToLane(lane, true)
                })
                .start()
    }
}
