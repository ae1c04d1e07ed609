package com.cytefen.android.ux

import android.os.Parcel
import android.os.Parcelable

/**
 * A header entry that can be mixed with items so that a single dialog can
 * display both headers and items.
 */
class ChoiceBottomSheetHeader(
    override val stringId: Int
) : ChoiceBottomSheetItem {
    override val string: String? = null
    override val drawableId: Int? = null
    /**
     * A header is never checked and has no drawable.
     */
    override val isChecked: Boolean = false
    override val setDrawableOnRight: Boolean = false

    override fun describeContents(): Int = 0

    /**
     * Only stringId is written because every other property is a constant, so reading one int
     * restores the header.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(stringId)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ChoiceBottomSheetHeader> {
            override fun createFromParcel(parcel: Parcel) = ChoiceBottomSheetHeader(parcel.readInt())

            override fun newArray(size: Int): Array<ChoiceBottomSheetHeader?> = arrayOfNulls(size)
        }
    }
}
