/*
 * Holds the alert dialog's navigation arguments and rebuilds them from a Bundle: messageResId is
 * required, while a missing titleResId falls back to 0, which NavAlertDialogFragment treats as no
 * title.
 */
package com.cytefen.android.home.common

import android.os.Bundle

import androidx.navigation.NavArgs

data class NavAlertDialogFragmentArgs(
    val messageResId: Int,
    val titleResId: Int) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NavAlertDialogFragmentArgs {
            bundle.setClassLoader(NavAlertDialogFragmentArgs::class.java.classLoader)
            val __messageResId : Int
            val __titleResId : Int
            if (bundle.containsKey("titleResId")) {
                __titleResId = bundle.getInt("titleResId")
            } else {
                __titleResId = 0
            }
            if (bundle.containsKey("messageResId")) {
                __messageResId = bundle.getInt("messageResId")
            } else {
                // A missing message fails hard when the arguments are first read, rather than
                // producing a dialog with no text.
                throw IllegalArgumentException("Required argument \"messageResId\" is missing and does not have an android:defaultValue")
            }
            return NavAlertDialogFragmentArgs(__messageResId, __titleResId)
        }
    }
}
