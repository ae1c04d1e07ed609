/*
 * Holds the single isLogin flag for the sign-up and login screen and rebuilds it from a navigation
 * Bundle, where a missing key falls back to false, matching the constructor default.
 */
package com.cytefen.android.auth.ui2

import android.os.Bundle
import androidx.navigation.NavArgs

class SignupAndLoginFragmentArgs(
  public val isLogin: Boolean = false,
) : NavArgs {
  public override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SignupAndLoginFragmentArgs) return false
    if (isLogin != other.isLogin) return false
    return true
  }

  /**
   * Equals Boolean's hash, 1231 for true and 1237 for false, which keeps it consistent with equals
   * on the one property.
   */
  public override fun hashCode(): Int = isLogin.hashCode()

  public override fun toString(): String = "SignupAndLoginFragmentArgs(isLogin=$isLogin)"

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): SignupAndLoginFragmentArgs {
      bundle.classLoader = SignupAndLoginFragmentArgs::class.java.classLoader
      val __isLogin : Boolean
      if (bundle.containsKey("isLogin")) {
        __isLogin = bundle.getBoolean("isLogin")
      } else {
        __isLogin = false
      }
      return SignupAndLoginFragmentArgs(__isLogin)
    }
  }
}
