/*
 * Builds navigation directions for the global thank-you action, passing an optional email as its
 * only argument.
 */
package com.cytefen.android

import android.os.Bundle

import androidx.navigation.NavDirections

class AuthNavigationDirections private constructor() {
    companion object {
        fun actionGlobalThankYouFragment(email: String?): NavDirections {
            return ActionGlobalThankYouFragment(email)
        }
    }

    data class ActionGlobalThankYouFragment(val email: String?) : NavDirections {
        override val actionId: Int = R.id.action_global_thank_you_fragment

        override val arguments: Bundle
            get() {
                // A new Bundle is built on each read, holding the email under the key email, even
                // when it is null.
                val result = Bundle()
                result.putString("email", this.email)
                return result
            }
    }
}
