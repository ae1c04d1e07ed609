package com.cytefen.android.util

import android.view.View
import android.view.ViewGroup

/**
 * Read-only sequence over the child views of a ViewGroup
 *
 * Usable in for loops without indexing by child count.
 */
fun ViewGroup.children(): Sequence<View> = object : Sequence<View> {
    override fun iterator(): Iterator<View> {
        return object : Iterator<View> {
            private var childIndex = 0

            override fun hasNext(): Boolean {
                // childCount is read on each call, so adding or removing children while iterating
                // changes what is visited.
                return childCount > childIndex
            }

            override fun next(): View = getChildAt(childIndex++)
        }
    }
}
