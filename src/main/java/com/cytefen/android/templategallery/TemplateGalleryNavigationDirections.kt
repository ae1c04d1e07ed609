/*
 * Builds the navigation action that opens the template gallery, carrying an optional item id and a
 * workspace flag. The companion factory only constructs the action. Each read of arguments packs
 * both values into a new Bundle under the keys that TemplateGalleryFragmentArgs.fromBundle reads
 * back.
 */
package com.cytefen.android.templategallery

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.templategallery.R
import java.io.Serializable

@SuppressLint("all")
class TemplateGalleryNavigationDirections {
    data class TemplateGalleryStartAction(
            val destinationItemId: CytefenItemId? = null,
            val destinationIsInWorkspace: Boolean = false
    ) : NavDirections
    {
        override val actionId: Int = R.id.template_gallery_start_action

        override val arguments: Bundle
            get() {
                val __result = Bundle()
                // The id is stored as Parcelable when its type allows, and as Serializable
                // otherwise. A null id is still written under the key, and if neither type
                // matches, the key is left out.
                if (Parcelable::class.java.isAssignableFrom(CytefenItemId::class.java)) {
                    __result.putParcelable("destinationItemId", destinationItemId as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(CytefenItemId::class.java)) {
                    __result.putSerializable("destinationItemId", destinationItemId as Serializable?)
                }
                __result.putBoolean("destinationIsInWorkspace", destinationIsInWorkspace)
                return __result
            }
    }


    companion object {
        fun templateGalleryStartAction(
                destinationItemId: CytefenItemId? = null,
                destinationIsInWorkspace: Boolean = false
        ): NavDirections = TemplateGalleryStartAction(destinationItemId, destinationIsInWorkspace)
    }
}
