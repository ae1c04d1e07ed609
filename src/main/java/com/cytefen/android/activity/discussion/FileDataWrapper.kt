/*
 * Carries a picked file's URI and optional name across Android parcels, writing the URI first and
 * then the name and reading them back in that same order.
 */
package com.cytefen.android.activity.discussion

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class FileDataWrapper(
    val uri: Uri,
    val name: String? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FileDataWrapper> {
            // The class-loader overload of readParcelable is deprecated on newer platform levels,
            // hence the suppression.
            @Suppress("DEPRECATION")
            override fun createFromParcel(parcel: Parcel) = FileDataWrapper(
                uri = parcel.readParcelable<Uri>(FileDataWrapper::class.java.classLoader)!!,
                name = parcel.readString()
            )
            override fun newArray(size: Int): Array<FileDataWrapper?> = arrayOfNulls(size)
        }
    }
}
