package com.cytefen.android.ux

import android.os.Parcelable

/**
 * Items are Parcelable so they can be written inside a ChoiceBottomSheetItems parcel. textColor
 * defaults to null for implementers that don't override it.
 */
interface ChoiceBottomSheetItem : Parcelable {

    /**
     * The item's string representation.
     */
    val string: String?

    /**
     * If present, use this string resource for the text of the item. Takes precedence over [string].
     */
    val stringId: Int?

    /**
     * If present, use this drawable instead of a checkbox (or radio button).
     * The checkbox may still be present depending on the checked state of the item.
     */
    val drawableId: Int?

    /**
     * Whether the item should be checked.
     */
    val isChecked: Boolean

    /**
     * Whether the drawableId should aligned to the right of the item
     */
    val setDrawableOnRight: Boolean

    /**
     * If present and if this item is checked, use this resource as the text color of the item
     */
    val textColor: Int?
        get() = null
}
