/*
 * Carries the nine values a password screen is opened with, and rebuilds them from a navigation
 * Bundle. fromBundle is the entry point: it reads each key, applies the single default, rejects
 * missing or null required values, and passes the results to the constructor. equals, hashCode and
 * toString each cover all nine properties, so two instances built from the same Bundle compare
 * equal and hash alike. The keys read here are the same strings that
 * SignupAndLoginFragmentDirections writes when it builds the arguments for this screen.
 */
package com.cytefen.android.auth.ui2

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.cytefen.android.framework.model.ServerRegion
import java.io.Serializable

/**
 * isLogin comes last in the constructor although fromBundle reads it first, so positional callers
 * must pass it as the ninth argument.
 */
class PasswordFragmentArgs(
  public val email: String,
  public val serverRegion: ServerRegion,
  public val isGoogleAllowed: Boolean,
  public val isAzureAllowed: Boolean,
  public val isAppleAllowed: Boolean,
  public val isSamlAllowed: Boolean,
  public val isPasswordAllowed: Boolean,
  public val isTotpAllowed: Boolean,
  public val isLogin: Boolean,
) : NavArgs {
  /**
   * Compares property by property and returns at the first difference; the identity check
   * short-circuits before the type check.
   */
  public override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PasswordFragmentArgs) return false
    if (email != other.email) return false
    if (serverRegion != other.serverRegion) return false
    if (isGoogleAllowed != other.isGoogleAllowed) return false
    if (isAzureAllowed != other.isAzureAllowed) return false
    if (isAppleAllowed != other.isAppleAllowed) return false
    if (isSamlAllowed != other.isSamlAllowed) return false
    if (isPasswordAllowed != other.isPasswordAllowed) return false
    if (isTotpAllowed != other.isTotpAllowed) return false
    if (isLogin != other.isLogin) return false
    return true
  }

  /**
   * Folds each property into the running value with multiplier 31 in declaration order. On the JVM
   * a Boolean hashes to 1231 for true and 1237 for false, so with isGoogleAllowed set the next
   * step yields 31 * previous + 1231. Reordering these lines changes every hash but still keeps
   * hashCode consistent with equals.
   */
  public override fun hashCode(): Int {
    var result = email.hashCode()
    result = 31 * result + serverRegion.hashCode()
    result = 31 * result + isGoogleAllowed.hashCode()
    result = 31 * result + isAzureAllowed.hashCode()
    result = 31 * result + isAppleAllowed.hashCode()
    result = 31 * result + isSamlAllowed.hashCode()
    result = 31 * result + isPasswordAllowed.hashCode()
    result = 31 * result + isTotpAllowed.hashCode()
    result = 31 * result + isLogin.hashCode()
    return result
  }

  public override fun toString(): String =
      "PasswordFragmentArgs(email=$email, serverRegion=$serverRegion, isGoogleAllowed=$isGoogleAllowed, isAzureAllowed=$isAzureAllowed, isAppleAllowed=$isAppleAllowed, isSamlAllowed=$isSamlAllowed, isPasswordAllowed=$isPasswordAllowed, isTotpAllowed=$isTotpAllowed, isLogin=$isLogin)"

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): PasswordFragmentArgs {
      // Sets the Bundle's class loader before any read so that a Parcelable or Serializable
      // ServerRegion can be resolved with this app's classes when the Bundle is unparcelled.
      bundle.classLoader = PasswordFragmentArgs::class.java.classLoader
      val __isLogin : Boolean
      // isLogin is the only optional key: when it is absent the value is false and no exception is
      // thrown.
      if (bundle.containsKey("isLogin")) {
        __isLogin = bundle.getBoolean("isLogin")
      } else {
        __isLogin = false
      }
      val __email : String?
      if (bundle.containsKey("email")) {
        __email = bundle.getString("email")
        // A key that is present but maps to null is rejected just like a missing key, because the
        // property is non-null.
        if (__email == null) {
          throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
      }
      val __serverRegion : ServerRegion?
      if (bundle.containsKey("serverRegion")) {
        // The check is made on the class, not on the stored value; an enum passes through the
        // Serializable branch because every Kotlin enum is Serializable.
        if (Parcelable::class.java.isAssignableFrom(ServerRegion::class.java) ||
            Serializable::class.java.isAssignableFrom(ServerRegion::class.java)) {
          // A stored value of some other type fails this cast with ClassCastException rather than
          // IllegalArgumentException.
          __serverRegion = bundle.get("serverRegion") as ServerRegion?
        } else {
          throw UnsupportedOperationException(ServerRegion::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__serverRegion == null) {
          throw IllegalArgumentException("Argument \"serverRegion\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"serverRegion\" is missing and does not have an android:defaultValue")
      }
      val __isGoogleAllowed : Boolean
      // Each flag is required. The keys are checked in this order, so the first missing key
      // determines which exception message is thrown.
      if (bundle.containsKey("isGoogleAllowed")) {
        __isGoogleAllowed = bundle.getBoolean("isGoogleAllowed")
      } else {
        throw IllegalArgumentException("Required argument \"isGoogleAllowed\" is missing and does not have an android:defaultValue")
      }
      val __isAzureAllowed : Boolean
      if (bundle.containsKey("isAzureAllowed")) {
        __isAzureAllowed = bundle.getBoolean("isAzureAllowed")
      } else {
        throw IllegalArgumentException("Required argument \"isAzureAllowed\" is missing and does not have an android:defaultValue")
      }
      val __isAppleAllowed : Boolean
      if (bundle.containsKey("isAppleAllowed")) {
        __isAppleAllowed = bundle.getBoolean("isAppleAllowed")
      } else {
        throw IllegalArgumentException("Required argument \"isAppleAllowed\" is missing and does not have an android:defaultValue")
      }
      val __isSamlAllowed : Boolean
      if (bundle.containsKey("isSamlAllowed")) {
        __isSamlAllowed = bundle.getBoolean("isSamlAllowed")
      } else {
        throw IllegalArgumentException("Required argument \"isSamlAllowed\" is missing and does not have an android:defaultValue")
      }
      val __isPasswordAllowed : Boolean
      if (bundle.containsKey("isPasswordAllowed")) {
        __isPasswordAllowed = bundle.getBoolean("isPasswordAllowed")
      } else {
        throw IllegalArgumentException("Required argument \"isPasswordAllowed\" is missing and does not have an android:defaultValue")
      }
      val __isTotpAllowed : Boolean
      if (bundle.containsKey("isTotpAllowed")) {
        __isTotpAllowed = bundle.getBoolean("isTotpAllowed")
      } else {
        throw IllegalArgumentException("Required argument \"isTotpAllowed\" is missing and does not have an android:defaultValue")
      }
      return PasswordFragmentArgs(__email, __serverRegion, __isGoogleAllowed, __isAzureAllowed,
          __isAppleAllowed, __isSamlAllowed, __isPasswordAllowed, __isTotpAllowed, __isLogin)
    }
  }
}
