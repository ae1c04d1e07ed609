/*
 * Holds a string resource id and an optional plural count for a form error. It resolves the text
 * for display and is written to a Parcel as an int, a 0 or 1 marker, then the count if there is
 * one. equals and hashCode compare both fields.
 */
package com.cytefen.android.activity.form

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

class FormError(
  val textResId: Int,
  val pluralsParameter: Int? = null
): Parcelable {

  companion object CREATOR : Parcelable.Creator<FormError> {
    override fun createFromParcel(parcel: Parcel) = FormError(
      textResId = parcel.readInt(),
      pluralsParameter = if (parcel.readInt() != 0) parcel.readInt() else null
    )
    override fun newArray(size: Int) = arrayOfNulls<FormError>(size)
  }

  override fun describeContents() = 0

  /**
   * A non-null count picks the plural form and fills it in, so 5 selects the matching form and
   * shows 5.
   */
  fun getString(context: Context) = when (pluralsParameter) {
    null -> context.getString(textResId)
    else -> context.resources.getQuantityString(textResId, pluralsParameter, pluralsParameter)
  }

  override fun equals(other: Any?): Boolean {
    return when {
      this === other -> true
      other is FormError ->
        textResId == other.textResId &&
        pluralsParameter == other.pluralsParameter
      else -> false
    }
  }

  override fun hashCode(): Int {
    var result = textResId.hashCode()
    result = 31 * result + (pluralsParameter?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String =
    "FormError(textResId=$textResId, pluralsParameter=$pluralsParameter)"

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(textResId)
    // The marker lets createFromParcel tell a null count from a real one.
    if (pluralsParameter != null) {
      parcel.writeInt(1)
      parcel.writeInt(pluralsParameter)
    } else {
      parcel.writeInt(0)
    }
  }
}
