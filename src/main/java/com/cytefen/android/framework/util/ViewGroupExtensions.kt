/*
 * Exposes a ViewGroup's children as a lazy sequence; each iterator walks indexes from zero and
 * rechecks childCount before every step.
 */
package com.cytefen.android.framework.util

import android.view.View
import android.view.ViewGroup

fun ViewGroup.children(): Sequence<View> = object : Sequence<View> {
    override fun iterator() = object : Iterator<View> {
        var childIndex = 0

        override fun hasNext(): Boolean {
            return childCount > childIndex
        }

        override fun next(): View {
            return getChildAt(childIndex++)
        }
    }
}
