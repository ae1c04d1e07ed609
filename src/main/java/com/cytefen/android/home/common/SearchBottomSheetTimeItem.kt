/*
 * Wraps a SearchTimeAction and its checked state as one entry of a choice bottom sheet, with its
 * label taken from the action and no icon or literal string. Entries can be written to and rebuilt
 * from a Parcel.
 */
package com.cytefen.android.home.common

import android.os.Parcel
import android.os.Parcelable

import com.cytefen.android.ux.ChoiceBottomSheetItem

class SearchBottomSheetTimeItem(val action: SearchTimeAction, private val checked: Boolean) : ChoiceBottomSheetItem {
    override val isChecked: Boolean get() = checked
    override val stringId: Int? get() = action.stringId
    override fun describeContents(): Int = 0
    override val drawableId: Int? get() = null
    override val setDrawableOnRight: Boolean get() = false
    override val string: String? get() = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes the enum constant's name and then the checked flag as 1 or 0. createFromParcel
        // reads them back in this order, so the two must change together.
        dest.writeString(action.name)
        dest.writeInt(if (checked) 1 else 0)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SearchBottomSheetTimeItem?> = object : Parcelable.Creator<SearchBottomSheetTimeItem?> {
            override fun createFromParcel(parcel: Parcel): SearchBottomSheetTimeItem {
                // valueOf throws if the stored name no longer matches a SearchTimeAction constant,
                // and a null string fails the non-null assertion.
                return SearchBottomSheetTimeItem(SearchTimeAction.valueOf(parcel.readString()!!), parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<SearchBottomSheetTimeItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
