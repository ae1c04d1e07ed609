package com.cytefen.android.util

import android.content.ClipData

/**
 * Converts a Clip data object's [ClipData.Item]s as a [Sequence].
 */
fun ClipData.items(): Sequence<ClipData.Item> = Sequence {
    // Each iteration gets a new iterator, so the sequence can be walked more than once.
    object : Iterator<ClipData.Item> {
        var childIndex = 0

        override fun hasNext(): Boolean = itemCount > childIndex

        override fun next(): ClipData.Item = getItemAt(childIndex++)
    }
}
