/*
 * Holds the fields of a bottom sheet choice and writes them to and reads them from a Parcel. Each
 * nullable Int is written as a flag, 1 when present or 0 when null, followed by the value only
 * when present. The String goes through writeString, and booleans become 1 or 0. The Creator reads
 * the same sequence back in the same order.
 */
package com.cytefen.android.ux

import android.os.Parcel
import android.os.Parcelable

/**
 A Simple Implementation of ChoiceBottomSheetItem for generic use cases
 */
class SimpleChoiceBottomSheetItem(
    override val stringId: Int? = null,
    override val string: String? = null,
    override val drawableId: Int? = null,
    override val isChecked: Boolean = false,
    override val setDrawableOnRight: Boolean = false,
    override val textColor: Int? = null
) : ChoiceBottomSheetItem {

    override fun describeContents(): Int = 0

    /**
     * Example: stringId 5, string null, drawableId null, isChecked true and the rest at their
     * defaults write 1, 5, a null string, 0, 1, 0, 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        stringId?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)

        dest.writeString(string)

        drawableId?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)

        dest.writeInt(if (isChecked) 1 else 0)
        dest.writeInt(if (setDrawableOnRight) 1 else 0)

        textColor?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimpleChoiceBottomSheetItem> = Creator()
    }

    class Creator : Parcelable.Creator<SimpleChoiceBottomSheetItem> {
        /**
         * Named arguments are evaluated in the order they are written, so the reads follow the
         * order used in writeToParcel. Reordering either side shifts every later value.
         */
        override fun createFromParcel(source: Parcel): SimpleChoiceBottomSheetItem = SimpleChoiceBottomSheetItem(
            stringId = if (source.readInt() != 0) source.readInt() else null,
            string = source.readString(),
            drawableId = if (source.readInt() != 0) source.readInt() else null,
            isChecked = source.readInt() != 0,
            setDrawableOnRight = source.readInt() != 0,
            textColor = if (source.readInt() != 0) source.readInt() else null
        )

        /**
         * Every entry of the new array starts as null.
         */
        override fun newArray(size: Int): Array<SimpleChoiceBottomSheetItem?> = arrayOfNulls(size)
    }
}
