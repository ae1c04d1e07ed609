/*
 * Wraps a FilterAction and its checked state as a choice item, taking both the label and the icon
 * resource from the action. It is written to a Parcel as the enum name followed by 1 or 0, so
 * CREATOR can rebuild it.
 */
package com.cytefen.android.home.common

import android.os.Parcel
import android.os.Parcelable
import com.cytefen.android.ux.ChoiceBottomSheetItem

/**
 * Action item for list bottom sheet.
 */
internal class FilterBottomSheetItem(
    val action: FilterAction,
    override val isChecked: Boolean
) : ChoiceBottomSheetItem {

    override val stringId
        get() = action.stringId

    override val drawableId
        get() = action.drawableId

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
        val CREATOR: Parcelable.Creator<FilterBottomSheetItem> = object : Parcelable.Creator<FilterBottomSheetItem> {
            override fun createFromParcel(parcel: Parcel): FilterBottomSheetItem {
                // Reads the fields back in the order writeToParcel wrote them. A name that
                // FilterAction lacks makes valueOf throw IllegalArgumentException, and a null
                // string fails the !! check.
                return FilterBottomSheetItem(
                        action = FilterAction.valueOf(parcel.readString()!!),
                        isChecked = parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<FilterBottomSheetItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
