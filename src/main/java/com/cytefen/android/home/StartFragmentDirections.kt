/*
 * Supplies the navigation directions that can be taken from the start screen. Home and workapps
 * actions carry no arguments and use ActionOnlyNavDirections. Browse and notifications actions are
 * data classes whose arguments getter builds a new Bundle from their properties each time it is
 * read.
 */
package com.cytefen.android.home

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.cytefen.android.framework.model.CytefenItemId
import java.io.Serializable

class StartFragmentDirections() {
    public companion object {
      public fun homeNavAction(): NavDirections =
          ActionOnlyNavDirections(R.id.home_nav_action)

      public fun browseNavAction(itemToHighlight: CytefenItemId? = null): NavDirections =
          BrowseNavAction(itemToHighlight)

      public fun notificationsNavAction(licenseToGrant: Long): NavDirections =
          NotificationsNavAction(licenseToGrant)

      public fun workappsNavAction(): NavDirections =
          ActionOnlyNavDirections(R.id.workapps_nav_action)
    }

    data class BrowseNavAction(val itemToHighlight: CytefenItemId? = null) : NavDirections {
        override val actionId: Int = R.id.browse_nav_action

        override val arguments: Bundle
        get() {
            val result = Bundle()
            // Chooses the Bundle method by checking CytefenItemId's class at runtime, trying
            // Parcelable before Serializable. A null itemToHighlight is stored as null, and if the
            // type is neither, no itemToHighlight entry is written.
            if (Parcelable::class.java.isAssignableFrom(CytefenItemId::class.java)) {
                result.putParcelable("itemToHighlight", this.itemToHighlight as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(CytefenItemId::class.java)) {
                result.putSerializable("itemToHighlight", this.itemToHighlight as Serializable?)
            }
            return result
        }
    }

    data class NotificationsNavAction(val licenseToGrant: Long = 0) : NavDirections {
        override val actionId: Int = R.id.notifications_nav_action

        override val arguments: Bundle
        get() {
            val result = Bundle()
            // The value is always written, so a NotificationsNavAction built directly without an
            // argument passes 0, while the companion factory requires the caller to give a value.
            result.putLong("license_to_grant", this.licenseToGrant)
            return result
        }
    }
}
