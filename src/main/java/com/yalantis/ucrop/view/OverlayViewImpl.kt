/*
 * Restricts the crop overlay's touch handling so that a gesture is accepted only when it goes down
 * near a corner of the crop grid.
 */
package com.yalantis.ucrop.view

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.MotionEvent

public class OverlayViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : OverlayView(context, attrs, defStyle) {
    /**
     * 30 dp in pixels, using the system display density.
     */
    private val touchPointThreshold = Resources.getSystem().displayMetrics.density * 30.0

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_DOWN && getCurrentHandlerIndex(event) == -1) {
            return false
        }
        return super.onTouchEvent(event)
    }

    /**
     * Returns the even index (0, 2, 4 or 6) of the nearest corner's x in the x,y pairs of
     * mCropGridCorners, or -1 if no corner lies within the threshold. The threshold shrinks as
     * closer corners are found.
     */
    fun getCurrentHandlerIndex(event: MotionEvent): Int {
        var index = -1
        var minimumDistance = touchPointThreshold
        val x = event.x
        val y = event.y
        for (i in 0 until 8 step 2) {
            mCropGridCorners!!.let {
                val distance = Math.hypot((x - it[i]).toDouble(), (y - it[i + 1]).toDouble())
                if (minimumDistance > distance) {
                    index = i
                    minimumDistance = distance
                }
            }
        }
        return index
    }
}
