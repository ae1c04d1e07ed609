/*
 * Marks a partial vertical separator; every instance equals every other and hashes to 0.
 */
package com.cytefen.android.activity.sheet

class VerticalSeparatorPartial : Entry {
    override fun equals(other: Any?): Boolean {
        return other is VerticalSeparatorPartial
    }

    override fun hashCode(): Int {
        return 0
    }
}
