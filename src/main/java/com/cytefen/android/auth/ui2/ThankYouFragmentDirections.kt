/*
 * Exposes the global navigation action to ThankYouFragment by delegating to
 * AuthNavigationDirections with the email that the fragment later reads from its arguments.
 */
package com.cytefen.android.auth.ui2

import androidx.navigation.NavDirections
import com.cytefen.android.AuthNavigationDirections

class ThankYouFragmentDirections private constructor() {
    companion object {
        fun actionGlobalThankYouFragment(email: String?): NavDirections =
            AuthNavigationDirections.actionGlobalThankYouFragment(email)
    }
}
