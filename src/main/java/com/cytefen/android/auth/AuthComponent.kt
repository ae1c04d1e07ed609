/*
 * Injects the sign-in screens, with one inject overload for each screen type; Factory builds a
 * component for a given account host and the server's Google setting.
 */
package com.cytefen.android.auth

import com.cytefen.android.auth.ui.AddAccountActivity
import com.cytefen.android.auth.ui2.LoginStartFragment
import com.cytefen.android.auth.ui2.PasswordFragment
import com.cytefen.android.auth.ui2.SignupAndLoginFragment
import com.cytefen.android.auth.ui2.ThankYouFragment

interface AuthComponent {

    fun inject(signupAndLoginFragment: SignupAndLoginFragment)
    fun inject(addAccountActivity: AddAccountActivity)
    fun inject(loginStartFragment: LoginStartFragment)
    fun inject(passwordFragment: PasswordFragment)
    fun inject(thankYouFragment: ThankYouFragment)

    interface Factory {

        // Both arguments are supplied once, when the component is created.
        fun create(accountHost: AddAccountActivity.AccountFragmentHost, isGoogleAllowedByServer: Boolean): AuthComponent
    }
}
