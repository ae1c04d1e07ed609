/*
 * Builds the navigation action for notification details, carrying the notification id in its
 * argument bundle.
 */
package com.cytefen.android.activity.notifications

import android.os.Bundle
import androidx.navigation.NavDirections
import com.cytefen.android.R

class NotificationDetailsFragmentDirections private constructor() {
  data class DetailsAction(val id: Long) : NavDirections {
    override val actionId: Int = R.id.details_action

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The key "id" must match the argument name the receiving fragment reads.
        result.putLong("id", this.id)
        return result
      }
  }

  companion object {
    fun detailsAction(id: Long): NavDirections = DetailsAction(id)
  }
}
