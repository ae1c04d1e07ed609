/*
 * Builds the navigation action from the login start screen to sign-up. A private data class pairs
 * the action id with an isLogin flag and writes that flag into a new Bundle each time arguments is
 * read. Callers reach it only through the companion factory.
 */
package com.cytefen.android.auth.ui2

import android.os.Bundle
import androidx.navigation.NavDirections
import com.cytefen.android.R

class LoginStartFragmentDirections private constructor() {
    private data class ActionLoginStartFragmentToSignupFragment(
        val isLogin: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.action_login_start_fragment_to_signup_fragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("isLogin", this.isLogin)
                return result
            }
    }

    companion object {
        fun actionLoginStartFragmentToSignupFragment(
            isLogin: Boolean
        ): NavDirections = ActionLoginStartFragmentToSignupFragment(isLogin)
    }
}
