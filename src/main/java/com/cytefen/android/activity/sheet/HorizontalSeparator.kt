/*
 * Stateless separator entry. Every instance equals every other one, and all hash to zero.
 */
package com.cytefen.android.activity.sheet

class HorizontalSeparator : Entry {
    override fun equals(other: Any?): Boolean = other is HorizontalSeparator
    override fun hashCode(): Int = 0
}
