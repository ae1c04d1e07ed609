/*
 * Holds one picked file, with its URI, name, optional type, size and validation error, and passes
 * it between Android components as a Parcel. writeToParcel and createFromParcel must keep the same
 * field order. Each nullable size or error is preceded by a 1 or 0 marker int. equals and hashCode
 * compare all five fields.
 */
package com.cytefen.android.activity.form

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class FormAttachment(
  val uri: Uri,
  val name: String,
  val mimeType: String?,
  val fileSize: Long?,
  val error: FormError?
): Parcelable {

  @Suppress("DEPRECATION")
  companion object CREATOR : Parcelable.Creator<FormAttachment> {
    /**
     * Reads fields in the exact order writeToParcel wrote them; the uri and name must be present
     * or the !! throws.
     */
    override fun createFromParcel(parcel: Parcel) = FormAttachment(
      uri = parcel.readParcelable(FormAttachment::class.java.classLoader)!!,
      name = parcel.readString()!!,
      mimeType = parcel.readString(),
      fileSize = if (parcel.readInt() != 0) parcel.readLong() else null,
      error = if (parcel.readInt() != 0) FormError.createFromParcel(parcel) else null
    )
    override fun newArray(size: Int) = arrayOfNulls<FormAttachment>(size)
  }

  override fun describeContents() = 0

  override fun equals(other: Any?): Boolean {
    return when {
      this === other -> true
      other is FormAttachment ->
        uri == other.uri &&
        name == other.name &&
        mimeType == other.mimeType &&
        fileSize == other.fileSize &&
        error == other.error
      else -> false
    }
  }

  /**
   * Combines each field with the multiplier 31, so hashCode matches equals and treats a null field
   * as 0.
   */
  override fun hashCode(): Int {
    var result = uri.hashCode()
    result = 31 * result + name.hashCode()
    result = 31 * result + (mimeType?.hashCode() ?: 0)
    result = 31 * result + (fileSize?.hashCode() ?: 0)
    result = 31 * result + (error?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String =
    "FormAttachment(uri=$uri, name=$name, mimeType=$mimeType, fileSize=$fileSize, error=$error)"

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeParcelable(uri, flags)
    parcel.writeString(name)
    parcel.writeString(mimeType)
    if (fileSize != null) {
      parcel.writeInt(1)
      parcel.writeLong(fileSize)
    } else {
      parcel.writeInt(0)
    }
    if (error != null) {
      parcel.writeInt(1)
      // FormError writes its own fields inline, and createFromParcel reads them back with
      // FormError.createFromParcel.
      error.writeToParcel(parcel, 0)
    } else {
      parcel.writeInt(0)
    }
  }
}
