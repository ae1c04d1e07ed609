package com.cytefen.android.ux

import android.os.Parcel
import android.os.Parcelable

class MobileViewChoiceBottomSheetItem(override val string: String, override val isChecked: Boolean, val columnId: Long) :
    ChoiceBottomSheetItem {

    override val stringId: Int? = null
    override val drawableId: Int? = null
    override val setDrawableOnRight = false

    override fun describeContents(): Int = 0

    /**
     * The write order is string, checked flag as 0 or 1, then columnId. createFromParcel reads in
     * the same order and requires the string to be non-null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(string)
        writeInt(if (isChecked) 1 else 0)
        writeLong(columnId)
    }

    companion object CREATOR : Parcelable.Creator<MobileViewChoiceBottomSheetItem> {
        override fun createFromParcel(parcel: Parcel) = MobileViewChoiceBottomSheetItem(
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readLong()
        )

        override fun newArray(size: Int): Array<MobileViewChoiceBottomSheetItem?> = arrayOfNulls(size)
    }
}
