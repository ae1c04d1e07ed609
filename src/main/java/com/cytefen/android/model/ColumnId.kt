/*
 * Wraps a column's Long id as an inline value that is parcelled as a single long.
 */
package com.cytefen.android.model

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmInline

@JvmInline
value class ColumnId(val _value: Long) : Parcelable {

    /**
     * Zero marks an invalid id; any other value, negative ones included, counts as valid.
     */
    val isValid: Boolean
        get() = _value != 0L

    val asLong: Long
        get() = _value


    // region Parcelable implementation
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeLong(_value)

    companion object CREATOR : Parcelable.Creator<ColumnId> {

        override fun createFromParcel(source: Parcel) = ColumnId(source.readLong())

        override fun newArray(size: Int) = arrayOfNulls<ColumnId>(size)
    }
    // endregion
}
