/*
 * Wraps a SearchLocationAction and its checked state as a choice item that shows only the action's
 * text, with no icon, custom string or text color. It is written to a Parcel as the enum name
 * followed by 1 or 0.
 */
package com.cytefen.android.home.common

import android.os.Parcel
import android.os.Parcelable
import com.cytefen.android.ux.ChoiceBottomSheetItem

/**
 * Action item for list bottom sheet.
 */
internal class SearchBottomSheetLocationItem(
    private val action: SearchLocationAction,
    override val isChecked: Boolean
) : ChoiceBottomSheetItem {

    override val stringId
        get() = action.stringId

    override val string: String?
        get() = null

    override val drawableId: Int?
        get() = null

    override val setDrawableOnRight: Boolean
        get() = false

    override val textColor: Int?
        get() = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, type: Int) {
        parcel.writeString(action.name)
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchBottomSheetLocationItem> =
                object : Parcelable.Creator<SearchBottomSheetLocationItem> {
            override fun createFromParcel(parcel: Parcel): SearchBottomSheetLocationItem {
                // Fields are read back in the order they were written. A name outside
                // SearchLocationAction makes valueOf throw IllegalArgumentException, and any
                // nonzero int counts as checked.
                return SearchBottomSheetLocationItem(
                        action = SearchLocationAction.valueOf(parcel.readString()!!),
                        isChecked = parcel.readInt() != 0
                )
            }

            // Returns an all-null array of the requested size for the caller to fill.
            override fun newArray(size: Int): Array<SearchBottomSheetLocationItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
