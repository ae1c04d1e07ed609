/*
 * Holds one file picked for a form field and makes it Parcelable. writeToParcel writes the uri,
 * name and mime type, then a 0/1 flag before each optional size and error. The Creator reads the
 * same fields in the same order, so any change to one side must be matched on the other. A nested
 * FormError is written and read by its own parcel code.
 */
package com.cytefen.android.forms.values

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class FormAttachment(
        val uri: Uri,
        val name: String,
        val mimeType: String?,
        val fileSize: Long?,
        val error: FormError? = null
) : Parcelable {

    companion object {
        @JvmField val CREATOR = Creator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        dest.writeString(name)
        dest.writeString(mimeType)
        // A flag int comes before the long so that a missing size can be told apart from a size of
        // zero; 0 means absent and nothing more is written.
        if (fileSize == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(fileSize)
        }
        if (error == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            error.writeToParcel(dest, flags)
        }
    }

    class Creator : Parcelable.Creator<FormAttachment> {
        override fun createFromParcel(source: Parcel): FormAttachment {
            val uri = source.readParcelable<Uri>(FormAttachment::class.java.classLoader) as Uri
            // name is written from a non-null property, so the read value is asserted non-null.
            val name = source.readString()!!
            val mimeType = source.readString()
            val fileSize = if (source.readInt() == 0) {
                null
            } else {
                source.readLong()
            }
            val error = if (source.readInt() == 0) {
                null
            } else {
                FormError.CREATOR.createFromParcel(source)
            }
            return FormAttachment(uri, name, mimeType, fileSize, error)
        }

        override fun newArray(size: Int) = arrayOfNulls<FormAttachment>(size)
    }
}
