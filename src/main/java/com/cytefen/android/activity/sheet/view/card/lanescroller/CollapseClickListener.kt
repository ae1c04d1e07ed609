/*
 * Click handler that collapses one lane of the LaneScroller: the full lane shrinks horizontally
 * and fades out while the compact lane fades in, both over 250 ms, and the end action records the
 * collapsed state and notifies the scroller's listener.
 */
package com.cytefen.android.activity.sheet.view.card.lanescroller

import android.view.View
import android.view.animation.DecelerateInterpolator

import com.cytefen.android.activity.sheet.view.card.LaneIndex

internal class CollapseClickListener(
        private val scroller: LaneScroller,
        private val lvh: LaneScroller.LaneViewHolder,
        private val lane: LaneIndex
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Ignores clicks while either animation on this lane is running.
        if (lvh.isAnimating) return
        lvh.isAnimating = true

        lvh.fullLane.pivotX = 0f

        // Compact lane becomes visible but transparent so it can fade in.
        lvh.compactLane.alpha = 0f
        lvh.compactLane.visibility = View.VISIBLE
        lvh.fullLane.animate()
                .scaleX(0f)
                .setDuration(250)
                .setInterpolator(DecelerateInterpolator())
                .alpha(0f)
                .withEndAction {
                    // Restores full size and opacity so the view is not left at zero scale.
                    lvh.fullLane.alpha = 1f
                    lvh.fullLane.scaleX = 1f

                    // Requires the scroller's listener to be set.
                    scroller.listener!!.onLaneCollapsed(lane, true)
                    lvh.isAnimating = false
                    lvh.setLaneCollapsed(true)
                }
                .start()

        // fade in
        lvh.compactLane.animate()
                .alpha(1f)
                .setDuration(250)
                .setInterpolator(DecelerateInterpolator())
                .start()
    }
}
