package com.cytefen.android.activity.sheet.view.card.lanescroller

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Scrolls the lane scroller while a dragged card is held near its left or right edge: by pixels
 * each frame (POSITION), or one lane at a time (LANE). The speed factor (0..1) scales the pixel
 * step; a lane step waits LANE_STEP_DELAY_MS between lanes.
 */
class AutoScroller(context: Context, private val listener: AutoScrollListener) {

    enum class AutoScrollMode { POSITION, LANE }

    /** The direction the content moves: LEFT scrolls on towards the lanes on the right. */
    enum class ScrollDirection { UP, DOWN, LEFT, RIGHT }

    interface AutoScrollListener {
        fun onAutoScrollPositionBy(dx: Int, dy: Int)
        fun onAutoScrollLaneBy(dl: Int)
    }

    private val handler = Handler(Looper.getMainLooper())
    private val maxStepPx = (MAX_SPEED_DP * context.resources.displayMetrics.density).toInt()
    private var mode = AutoScrollMode.POSITION
    private var direction = ScrollDirection.LEFT
    private var speedFactor = 0f
    private var lastLaneStep = 0L

    var isAutoScrolling = false
        private set

    fun setAutoScrollMode(autoScrollMode: AutoScrollMode) {
        mode = autoScrollMode
    }

    fun startAutoScroll(direction: ScrollDirection, speedFactor: Float) {
        this.direction = direction
        this.speedFactor = speedFactor
        if (!isAutoScrolling) {
            isAutoScrolling = true
            lastLaneStep = 0L
            handler.post(step)
        }
    }

    fun stopAutoScroll() {
        isAutoScrolling = false
        handler.removeCallbacks(step)
    }

    private val step: Runnable = object : Runnable {
        override fun run() {
            if (!isAutoScrolling) {
                return
            }
            val sign = when (direction) {
                ScrollDirection.LEFT, ScrollDirection.UP -> 1
                ScrollDirection.RIGHT, ScrollDirection.DOWN -> -1
            }
            if (mode == AutoScrollMode.LANE) {
                val now = System.currentTimeMillis()
                if (now - lastLaneStep >= LANE_STEP_DELAY_MS) {
                    lastLaneStep = now
                    listener.onAutoScrollLaneBy(sign)
                }
            } else {
                val px = sign * Math.max(1, (maxStepPx * speedFactor).toInt())
                when (direction) {
                    ScrollDirection.LEFT, ScrollDirection.RIGHT -> listener.onAutoScrollPositionBy(px, 0)
                    else -> listener.onAutoScrollPositionBy(0, px)
                }
            }
            if (isAutoScrolling) {
                handler.postDelayed(this, FRAME_MS)
            }
        }
    }

    private companion object {
        const val MAX_SPEED_DP = 12
        const val FRAME_MS = 16L
        const val LANE_STEP_DELAY_MS = 1000L
    }
}
