package com.cytefen.android.activity.notifications

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of notification_details_dest: the id of the notification to show.
 */
data class NotificationDetailsFragmentArgs(
    val id: Long
) : NavArgs {

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): NotificationDetailsFragmentArgs {
      bundle.classLoader = NotificationDetailsFragmentArgs::class.java.classLoader
      // The argument has no default, so a bundle without it is a navigation error.
      require(bundle.containsKey("id")) { "Required argument \"id\" is missing and does not have an android:defaultValue" }
      return NotificationDetailsFragmentArgs(bundle.getLong("id"))
    }
  }
}
