/*
 * Builds the navigation directions for the alert dialog action. The companion factory wraps a
 * message and a title resource id in AlertDialogAction, and its arguments getter puts both ids
 * into a new Bundle under fixed keys on each read.
 */
package com.cytefen.android.home

import android.os.Bundle
import androidx.navigation.NavDirections

class HomeNavigationDirections() {
    public companion object {
      public fun alertDialogAction(messageResId: Int, titleResId: Int): NavDirections =
          AlertDialogAction(messageResId, titleResId)

    }
    data class AlertDialogAction(
        val messageResId: Int,
        val titleResId: Int) : NavDirections {
        override val actionId: Int = R.id.alert_dialog_action

        override val arguments: Bundle
        get() {
            val result = Bundle()
            result.putInt("titleResId", this.titleResId)
            result.putInt("messageResId", this.messageResId)
            return result
        }
    }


}
