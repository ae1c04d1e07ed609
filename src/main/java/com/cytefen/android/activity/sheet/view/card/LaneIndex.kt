/*
 * Wraps an Int lane position with addition, comparison and a bounds check.
 */
package com.cytefen.android.activity.sheet.view.card

@JvmInline
value class LaneIndex(val index : Int = 0) {
    operator fun plus(other : LaneIndex) : LaneIndex {
        return LaneIndex(index + other.index)
    }

    operator fun compareTo(other : Int) = index.compareTo(other)

    /**
     * True only from 0 to size-1, so size 0 rejects all.
     */
    fun isInRange(size : Int) = (index >= 0) && (index <= (size - 1))

    fun toInt() = index
}
