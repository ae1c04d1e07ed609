/*
 * Wraps a SearchTypeAction and its checked state as one entry of a choice bottom sheet, labelled
 * from the action and shown with an icon for the action's item type. Entries can be written to and
 * rebuilt from a Parcel.
 */
package com.cytefen.android.home.common

import android.os.Parcel
import android.os.Parcelable

import com.cytefen.android.ux.ChoiceBottomSheetItem

class SearchBottomSheetTypeItem(val action: SearchTypeAction, private val checked: Boolean) : ChoiceBottomSheetItem {
    override val isChecked: Boolean
        get() = checked
    override val stringId: Int?
        get() = action.stringId
    override fun describeContents(): Int = 0

    override val drawableId: Int?
        get() = getHomeDrawableId(action.itemType, false)

    override val setDrawableOnRight: Boolean
        get() = false
    override val string: String?
        get() = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The name and then the flag, as 1 or 0, must match the read order in createFromParcel.
        dest.writeString(action.name)
        dest.writeInt(if (checked) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchBottomSheetTypeItem?> = object : Parcelable.Creator<SearchBottomSheetTypeItem?> {
            override fun createFromParcel(parcel: Parcel): SearchBottomSheetTypeItem {
                // valueOf throws when the stored name is not a SearchTypeAction constant.
                return SearchBottomSheetTypeItem(SearchTypeAction.valueOf(parcel.readString()!!), parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<SearchBottomSheetTypeItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
