package com.cytefen.android.ux

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * A [ChoiceBottomSheetItem] with a check box, which can show its drawable on the right
 * instead of the left, e.g. for multi-select picklists.
 */
class ToggleChoiceBottomSheetItem(
    /**
     * String resource ID of the label for this item, or null if providing a [ChoiceBottomSheetItem.string]
     */
    @StringRes override val stringId: Int? = null,
    /**
     * String label for this item, or null if providing a label resource via [ChoiceBottomSheetItem.stringId]
     */
    override val string: String? = null,
    /**
     * Drawable resource ID of the icon for this item, or null if this item doesn't show an icon
     */
    @DrawableRes override val drawableId: Int? = null,
    /**
     * True if the checkbox for this item should be checked, or false if not
     */
    override val isChecked: Boolean = false,
    /**
     * True if the item has the drawable on the right instead of the left
     */
    override val setDrawableOnRight: Boolean = false
) : ChoiceBottomSheetItem {
    override fun describeContents(): Int = 0

    /**
     * Field order here must match the reads in Creator.createFromParcel exactly. The parcel
     * carries no names, so reordering either side shifts every later value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A nullable Int is written as a presence flag and then the value: stringId 5 writes 1, 5,
        // while null writes only 0.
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
    }

    class Creator : Parcelable.Creator<ToggleChoiceBottomSheetItem> {
        override fun createFromParcel(parcel: Parcel): ToggleChoiceBottomSheetItem {
            return ToggleChoiceBottomSheetItem(
                stringId = if (parcel.readInt() != 0) parcel.readInt() else null,
                string = parcel.readString(),
                drawableId = if (parcel.readInt() != 0) parcel.readInt() else null,
                isChecked = parcel.readInt() != 0,
                setDrawableOnRight = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ToggleChoiceBottomSheetItem?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ToggleChoiceBottomSheetItem> = Creator()
    }
}
