/*
 * Click listener that drops clicks arriving within an interval of the last accepted one.
 */
package com.cytefen.android.util

import android.os.SystemClock
import android.view.View

class ThrottledClickListener(private var defaultIntervalInMilliseconds: Int = 1000, private val onThrottledClick: ((view: View) -> Unit)) : View.OnClickListener {

    private var lastTimeClicked: Long = 0

    override fun onClick(v: View) {
        // Only accepted clicks reset the timer: with 1000 ms, clicks at 5000 and 5600 run once,
        // then 6100 runs again.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultIntervalInMilliseconds) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onThrottledClick.invoke(v)
    }
}

/**
 * Add a click listener that throttles calls to the [onThrottledClick] callback.
 */
fun View.setOnThrottledClickListener(onThrottledClick: (View) -> Unit) {
    setOnClickListener(ThrottledClickListener { onThrottledClick.invoke(it) })
}
