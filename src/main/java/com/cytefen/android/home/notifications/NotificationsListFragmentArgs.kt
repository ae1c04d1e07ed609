/*
 * Holds the navigation arguments for the notifications list. fromBundle reads "license_to_grant"
 * from a Bundle and falls back to 0L when the key is absent, the same value as the constructor
 * default.
 */
package com.cytefen.android.home.notifications

import android.os.Bundle
import androidx.navigation.NavArgs

data class NotificationsListFragmentArgs(
    val licenseToGrant: Long = 0
) : NavArgs {

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle) : NotificationsListFragmentArgs {
      // The class loader is set on the bundle before any value is read from it.
      bundle.classLoader = NotificationsListFragmentArgs::class.java.classLoader
      val __licenseToGrant : Long
      if (bundle.containsKey("license_to_grant")) {
        __licenseToGrant = bundle.getLong("license_to_grant")
      } else {
        __licenseToGrant = 0L
      }
      return NotificationsListFragmentArgs(__licenseToGrant)
    }
  }
}
