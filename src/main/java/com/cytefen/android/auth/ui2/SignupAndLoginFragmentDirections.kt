/*
 * Describes the two navigation actions available from the sign-up screen as NavDirections values,
 * each pairing an action id with a Bundle of arguments. Callers obtain them through the companion
 * factories. The destination reads the Bundle back through SignupAndLoginFragmentArgs.fromBundle
 * or PasswordFragmentArgs.fromBundle, so the key strings written here must stay identical to the
 * ones read there.
 */
package com.cytefen.android.auth.ui2

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.cytefen.android.R
import com.cytefen.android.framework.model.ServerRegion
import java.io.Serializable

/**
 * The constructor is private, so the class cannot be instantiated and serves only to group the
 * nested action types and the companion factories.
 */
class SignupAndLoginFragmentDirections private constructor() {
  data class ActionSignupFragmentSelf(
    public val isLogin: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_signup_fragment_self

    /**
     * Builds a new Bundle on every access, so changing the returned Bundle does not change this
     * object.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isLogin", this.isLogin)
        return result
      }
  }

  data class ActionSignupFragmentToPasswordFragment(
    public val email: String,
    public val serverRegion: ServerRegion,
    public val isGoogleAllowed: Boolean,
    public val isAzureAllowed: Boolean,
    public val isAppleAllowed: Boolean,
    public val isSamlAllowed: Boolean,
    public val isPasswordAllowed: Boolean,
    public val isTotpAllowed: Boolean,
    public val isLogin: Boolean,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_signup_fragment_to_password_fragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isLogin", this.isLogin)
        result.putString("email", this.email)
        // Parcelable is tried before Serializable, so a type that implements both is written as a
        // Parcelable; PasswordFragmentArgs.fromBundle reads either form with a plain get.
        if (Parcelable::class.java.isAssignableFrom(ServerRegion::class.java)) {
          result.putParcelable("serverRegion", this.serverRegion as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ServerRegion::class.java)) {
          result.putSerializable("serverRegion", this.serverRegion as Serializable)
        } else {
          // Reached only when ServerRegion implements neither interface, which cannot happen for
          // an enum.
          throw UnsupportedOperationException(ServerRegion::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putBoolean("isGoogleAllowed", this.isGoogleAllowed)
        result.putBoolean("isAzureAllowed", this.isAzureAllowed)
        result.putBoolean("isAppleAllowed", this.isAppleAllowed)
        result.putBoolean("isSamlAllowed", this.isSamlAllowed)
        result.putBoolean("isPasswordAllowed", this.isPasswordAllowed)
        result.putBoolean("isTotpAllowed", this.isTotpAllowed)
        return result
      }
  }

  public companion object {
    /**
     * Unlike the data class, this factory has no default value, so every caller must pass isLogin
     * explicitly.
     */
    public fun actionSignupFragmentSelf(isLogin: Boolean): NavDirections =
        ActionSignupFragmentSelf(isLogin)

    /**
     * Passes the arguments straight to the constructor in the same order, with isLogin last, which
     * matches the parameter order of PasswordFragmentArgs.
     */
    public fun actionSignupFragmentToPasswordFragment(
      email: String,
      serverRegion: ServerRegion,
      isGoogleAllowed: Boolean,
      isAzureAllowed: Boolean,
      isAppleAllowed: Boolean,
      isSamlAllowed: Boolean,
      isPasswordAllowed: Boolean,
      isTotpAllowed: Boolean,
      isLogin: Boolean,
    ): NavDirections = ActionSignupFragmentToPasswordFragment(email, serverRegion, isGoogleAllowed,
        isAzureAllowed, isAppleAllowed, isSamlAllowed, isPasswordAllowed, isTotpAllowed, isLogin)
  }
}
