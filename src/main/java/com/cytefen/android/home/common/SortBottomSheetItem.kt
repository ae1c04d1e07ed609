/*
 * Wraps a SortAction and its checked state as a text-only choice item, with no icon or custom
 * string. It is written to a Parcel as the enum name followed by 1 or 0, so CREATOR can rebuild
 * it.
 */
package com.cytefen.android.home.common

import android.os.Parcel
import android.os.Parcelable
import com.cytefen.android.ux.ChoiceBottomSheetItem

/**
 * Action item for list bottom sheet.
 */
internal class SortBottomSheetItem(
    val action: SortAction,
    override val isChecked: Boolean
) : ChoiceBottomSheetItem {

    override val stringId
        get() = action.stringId

    override val drawableId: Int?
        get() = null

    override val string: String?
        get() = null

    override val setDrawableOnRight: Boolean
        get() = false

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, type: Int) {
        parcel.writeString(action.name)
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SortBottomSheetItem> = object : Parcelable.Creator<SortBottomSheetItem> {
            override fun createFromParcel(parcel: Parcel): SortBottomSheetItem {
                // Reads back in the order the fields were written. valueOf throws
                // IllegalArgumentException for a name that SortAction lacks, and a null string
                // fails the !! check.
                return SortBottomSheetItem(
                        action = SortAction.valueOf(parcel.readString()!!),
                        isChecked = parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<SortBottomSheetItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
