/*
 * Holds the navigation arguments of HomePromoDialogFragment and reads them from a Bundle.
 * fromBundle needs all six keys, and it throws IllegalArgumentException when a key is missing or
 * when markCompleteKey or destination is stored as null. equals and hashCode both use all six
 * fields, so equal instances always hash alike.
 */
package com.cytefen.android.home.common

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.cytefen.android.framework.model.CytefenItemType

import java.io.Serializable

class HomePromoDialogFragmentArgs(
  val titleResId: Int,
  val bodyResId: Int,
  val imageResId: Int,
  val remindMeLater: Boolean,
  val markCompleteKey: String,
  val destination: CytefenItemType
) : NavArgs {
  /**
   * The identity check short-circuits; otherwise fields are compared one by one, and the first
   * mismatch returns false.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is HomePromoDialogFragmentArgs) return false
    if (this.titleResId != other.titleResId) return false
    if (this.bodyResId != other.bodyResId) return false
    if (this.imageResId != other.imageResId) return false
    if (this.remindMeLater != other.remindMeLater) return false
    if (this.markCompleteKey != other.markCompleteKey) return false
    if (this.destination != other.destination) return false
    return true
  }

  override fun hashCode(): Int {
    // Standard 31-multiplier hash over the fields in declaration order, with Int overflow wrapping
    // silently. Example: titleResId 1 and bodyResId 2 give 31 * 1 + 2 = 33 before imageResId is
    // folded in.
    var result = titleResId
    result = 31 * result + bodyResId
    result = 31 * result + imageResId
    result = 31 * result + remindMeLater.hashCode()
    result = 31 * result + markCompleteKey.hashCode()
    result = 31 * result + destination.hashCode()
    return result
  }

  override fun toString(): String =
      "HomePromoDialogFragmentArgs(titleResId=${this.titleResId}, bodyResId=${this.bodyResId}, imageResId=${this.imageResId}, remindMeLater=${this.remindMeLater}, markCompleteKey=${this.markCompleteKey}, destination=${this.destination})"

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): HomePromoDialogFragmentArgs {
      // Sets the Bundle's class loader so that Parcelable or Serializable values such as
      // destination are unmarshalled with this app's classes.
      bundle.setClassLoader(HomePromoDialogFragmentArgs::class.java.getClassLoader())
      val __titleResId : Int
      // containsKey is checked first because getInt returns 0 for an absent key, which would be
      // indistinguishable from a stored 0.
      if (bundle.containsKey("titleResId")) {
        __titleResId = bundle.getInt("titleResId")
      } else {
        throw IllegalArgumentException("Required argument \"titleResId\" is missing and does not have an android:defaultValue")
      }
      val __bodyResId : Int
      if (bundle.containsKey("bodyResId")) {
        __bodyResId = bundle.getInt("bodyResId")
      } else {
        throw IllegalArgumentException("Required argument \"bodyResId\" is missing and does not have an android:defaultValue")
      }
      val __imageResId : Int
      if (bundle.containsKey("imageResId")) {
        __imageResId = bundle.getInt("imageResId")
      } else {
        throw IllegalArgumentException("Required argument \"imageResId\" is missing and does not have an android:defaultValue")
      }
      val __remindMeLater : Boolean
      if (bundle.containsKey("remindMeLater")) {
        // Same reasoning as for the Ints: getBoolean returns false for an absent key.
        __remindMeLater = bundle.getBoolean("remindMeLater")
      } else {
        throw IllegalArgumentException("Required argument \"remindMeLater\" is missing and does not have an android:defaultValue")
      }
      val __markCompleteKey : String
      if (bundle.containsKey("markCompleteKey")) {
        // A key that is present but holds null is rejected, since the field is non-null.
        __markCompleteKey = bundle.getString("markCompleteKey")
            ?: throw IllegalArgumentException("Argument \"markCompleteKey\" is marked as non-null but was passed a null value.")
      } else {
        throw IllegalArgumentException("Required argument \"markCompleteKey\" is missing and does not have an android:defaultValue")
      }
      val __destination : CytefenItemType
      if (bundle.containsKey("destination")) {
        // CytefenItemType is checked at run time to implement Parcelable or Serializable;
        // otherwise UnsupportedOperationException is thrown, even though the key exists.
        if (Parcelable::class.java.isAssignableFrom(CytefenItemType::class.java) ||
            Serializable::class.java.isAssignableFrom(CytefenItemType::class.java)) {
          // A stored value of another type fails the cast with ClassCastException rather than
          // IllegalArgumentException.
          __destination = bundle.get("destination") as CytefenItemType?
              ?: throw IllegalArgumentException("Argument \"destination\" is marked as non-null but was passed a null value.")
        } else {
          throw UnsupportedOperationException(CytefenItemType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"destination\" is missing and does not have an android:defaultValue")
      }
      // Arguments are passed in constructor order, matching the property declarations.
      return HomePromoDialogFragmentArgs(__titleResId, __bodyResId, __imageResId, __remindMeLater,
          __markCompleteKey, __destination)
    }
  }
}
