/*
 * A checkable bottom-sheet choice tied to a column, written to and read from a Parcel so it can be
 * passed between Android components.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.os.Parcel
import android.os.Parcelable
import com.cytefen.android.model.ColumnId
import com.cytefen.android.ux.ChoiceBottomSheetItem

class MobileViewChoiceBottomSheetItem(
	override val string: String,
	override val isChecked: Boolean,
	val columnId: ColumnId
) : ChoiceBottomSheetItem, Parcelable {

	override val stringId = null
	override val drawableId = null
	override val setDrawableOnRight = false
	override fun describeContents(): Int = 0
	/**
	 * Writes text, the checked flag as 1 or 0, then the column id; createFromParcel must read them
	 * back in exactly this order.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(string)
		dest.writeInt((if (isChecked) 1 else 0))
		dest.writeParcelable(columnId, flags)
	}

	companion object CREATOR : Parcelable.Creator<MobileViewChoiceBottomSheetItem> {
		override fun createFromParcel(parcel: Parcel): MobileViewChoiceBottomSheetItem {
			// Any nonzero int reads as checked; the !! throws if the text or column id comes back
			// null.
			return MobileViewChoiceBottomSheetItem(parcel.readString()!!, parcel.readInt() != 0, parcel.readParcelable<ColumnId>(MobileViewChoiceBottomSheetItem::class.java.classLoader)!!)
		}

		override fun newArray(size: Int): Array<MobileViewChoiceBottomSheetItem?> {
			return arrayOfNulls(size)
		}
	}
}
