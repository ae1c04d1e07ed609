package com.cytefen.android.ux

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

class ChoiceBottomSheetViewModel(
    val title: CharSequence?,
    val mode: ChoiceBottomSheetDialogFragment.Mode,
    val items: ChoiceBottomSheetItems,
    val maxSelections: Int? = null
) : Parcelable {

    constructor(
        title: CharSequence?,
        mode: ChoiceBottomSheetDialogFragment.Mode,
        items: List<ChoiceBottomSheetItem>,
        maxSelections: Int? = null
    ) : this(title, mode, ChoiceBottomSheetItems(items.toMutableList()), maxSelections)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            TextUtils.writeToParcel(title, parcel, flags)
            // The mode is stored by name and read back with valueOf, so renaming a Mode constant
            // makes parcels that use the old name fail to read.
            writeString(mode.name)
            items.writeToParcel(parcel, flags)
            // A 0 or 1 flag comes before maxSelections so that null survives the round trip. The
            // reader checks the flag before reading the value.
            if (maxSelections == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(maxSelections)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ChoiceBottomSheetViewModel> {
            // Arguments are evaluated in order, which matches the write order of title, mode,
            // items, then maxSelections.
            override fun createFromParcel(parcel: Parcel) = ChoiceBottomSheetViewModel(
                TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel),
                ChoiceBottomSheetDialogFragment.Mode.valueOf(parcel.readString()!!),
                ChoiceBottomSheetItems.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )

            override fun newArray(size: Int): Array<ChoiceBottomSheetViewModel?> = arrayOfNulls(size)
        }
    }
}
