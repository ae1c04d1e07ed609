package com.cytefen.android.home.browse

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.cytefen.android.framework.model.CytefenItemId
import java.io.Serializable

/**
 * The argument is optional. A bundle without the key produces null.
 */
data class BrowseFragmentArgs(
    val itemToHighlight: CytefenItemId? = null

) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BrowseFragmentArgs {
            // The bundle's class loader is set before reading so the stored CytefenItemId can
            // be rebuilt.
            bundle.classLoader = BrowseFragmentArgs::class.java.classLoader
            val __itemToHighlight : CytefenItemId?
            if (bundle.containsKey("itemToHighlight")) {
                // The type check only runs when the key is present, and it throws if
                // CytefenItemId is neither Parcelable nor Serializable.
                if (Parcelable::class.java.isAssignableFrom(CytefenItemId::class.java) ||
                        Serializable::class.java.isAssignableFrom(CytefenItemId::class.java)) {
                    __itemToHighlight = bundle.get("itemToHighlight") as CytefenItemId?
                } else {
                    throw UnsupportedOperationException(CytefenItemId::class.java.name
                            + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __itemToHighlight = null
            }
            return BrowseFragmentArgs(__itemToHighlight)
        }
    }
}
