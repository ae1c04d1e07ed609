/*
 * Describes a form validation message as a string resource id with an optional count for a plurals
 * resource. It is Parcelable so that it can travel inside FormAttachment. getString picks a plain
 * or a quantity string, depending on whether a count is present.
 */
package com.cytefen.android.forms.values

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

data class FormError(
        val textResId: Int,
        val pluralsParameter: Int? = null
) : Parcelable {

    companion object {
        @JvmField val CREATOR = Creator()
    }

    fun getString(context: Context): String {
        return if (pluralsParameter == null) {
            context.getString(textResId)
        } else {
            // The count both selects the plural form and fills the format argument, so 3 picks the
            // form for three and is rendered as 3.
            context.resources.getQuantityString(textResId, pluralsParameter, pluralsParameter)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(textResId)
        // This uses the same 0/1 presence flag as FormAttachment, and the Creator reads the fields
        // back in this order.
        if (pluralsParameter == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(pluralsParameter)
        }
    }

    class Creator : Parcelable.Creator<FormError> {
        override fun createFromParcel(source: Parcel): FormError {
            val textResId = source.readInt()
            val pluralsParameter = if (source.readInt() == 0) null else source.readInt()
            return FormError(textResId, pluralsParameter)
        }

        override fun newArray(size: Int) = arrayOfNulls<FormError>(size)
    }
}
