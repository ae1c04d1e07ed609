/*
 * Rebuilds the template gallery screen's navigation arguments from a Bundle, reading an optional
 * item id and a workspace flag under the keys the start action writes. Absent keys fall back to
 * the constructor defaults, so an empty Bundle yields TemplateGalleryFragmentArgs(null, false).
 */
package com.cytefen.android.templategallery

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.cytefen.android.framework.model.CytefenItemId
import java.io.Serializable

data class TemplateGalleryFragmentArgs(
        val destinationItemId: CytefenItemId? = null,
        val destinationIsInWorkspace: Boolean = false

)  : NavArgs
{
    @SuppressLint("all")
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TemplateGalleryFragmentArgs {
            // Without the app class loader, unparcelling CytefenItemId from the bundle can fail
            // to find the class.
            bundle.classLoader = TemplateGalleryFragmentArgs::class.java.classLoader
            val _destinationItemId : CytefenItemId?
            if (bundle.containsKey("destinationItemId")) {
                // The read happens only when CytefenItemId is Parcelable or Serializable;
                // otherwise fromBundle throws rather than returning a value.
                if (Parcelable::class.java.isAssignableFrom(CytefenItemId::class.java) || Serializable::class.java.isAssignableFrom(CytefenItemId::class.java)) {
                    // A key that is present but holds null gives a null id, the same as a missing
                    // key.
                    _destinationItemId = bundle.get("destinationItemId") as CytefenItemId?
                } else {
                    throw UnsupportedOperationException(CytefenItemId::class.java.getName() + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                _destinationItemId = null
            }
            val _destinationIsInWorkspace : Boolean
            if (bundle.containsKey("destinationIsInWorkspace")) {
                _destinationIsInWorkspace = bundle.getBoolean("destinationIsInWorkspace")
            } else {
                _destinationIsInWorkspace = false
            }
            return TemplateGalleryFragmentArgs(_destinationItemId, _destinationIsInWorkspace)
        }
    }
}
