/*
 * Holds the email argument for ThankYouFragment and rebuilds it from a Bundle. The "email" key
 * must be present, but its value may be null.
 */
package com.cytefen.android.auth.ui2

import android.os.Bundle
import androidx.navigation.NavArgs

data class ThankYouFragmentArgs(
    val email: String?
) : NavArgs {
    companion object {
        @JvmStatic
        @Suppress("CyclomaticComplexMethod")
        fun fromBundle(bundle: Bundle): ThankYouFragmentArgs {
            // Set before reading so the bundle uses this class's class loader.
            bundle.classLoader = ThankYouFragmentArgs::class.java.classLoader
            val __email : String?
            if (bundle.containsKey("email")) {
                __email = bundle.getString("email")
            } else {
                // A missing key throws, while a key holding null yields a null email.
                throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
            }
            return ThankYouFragmentArgs(__email)
        }
    }
}
