package com.cytefen.android.util

import android.view.View

/**
 * Add a click listener that throttles calls to the [onThrottledClick] callback.
 */
fun View.setOnThrottledClickListener(onThrottledClick: (View) -> Unit) {
    // Wrapping the lambda replaces any click listener already set on this view.
    setOnClickListener(ThrottledClickListener { onThrottledClick.invoke(it) })
}
