/*
 * Gives a shortcut to the home graph's alert dialog action, with titleResId defaulting to 0 so
 * callers can omit the title.
 */
package com.cytefen.android.home.common

import androidx.navigation.NavDirections

import com.cytefen.android.home.HomeNavigationDirections

class NavAlertDialogFragmentDirections {
    companion object {
        fun alertDialogAction(messageResId: Int, titleResId: Int = 0): NavDirections =
                HomeNavigationDirections.alertDialogAction(messageResId, titleResId)
    }
}
