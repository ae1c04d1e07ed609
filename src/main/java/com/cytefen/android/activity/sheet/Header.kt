/*
 * Toolbar header entry. Two headers are equal when they share the same string resource id.
 */
package com.cytefen.android.activity.sheet

open class Header(val stringId: Int) : Entry {
    override fun equals(other: Any?): Boolean = other is Header && stringId == other.stringId
    override fun hashCode(): Int = stringId.hashCode()
}
