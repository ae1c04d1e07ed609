/*
 * Rebuilds the subfolder screen's navigation arguments from a Bundle, reading the keys label,
 * homeItem and itemToHighlight that SubfolderFragmentDirections.SubfolderAction writes. label and
 * homeItem are required and must be non-null; otherwise fromBundle throws
 * IllegalArgumentException. itemToHighlight is optional and becomes null when its key is absent.
 */
package com.cytefen.android.home.browse

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.home.common.HomeViewModelItem
import java.io.Serializable

data class SubfolderFragmentArgs(
    val label: String,
    val homeItem: HomeViewModelItem.Object,
    val itemToHighlight: CytefenItemId?
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SubfolderFragmentArgs {
            // The class loader has to be set before any get call so that Parcelable or
            // Serializable values of this module's classes can be unmarshalled.
            bundle.classLoader = SubfolderFragmentArgs::class.java.classLoader
            val __label : String?
            if (bundle.containsKey("label")) {
                // A key that is present but holds null is rejected separately from a missing key,
                // so the two cases give distinct error messages.
                __label = bundle.getString("label")
                
                if (__label == null) {
                    throw IllegalArgumentException("Argument \"label\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"label\" is missing and does not have an android:defaultValue")
            }
            val __homeItem : HomeViewModelItem.Object?
            if (bundle.containsKey("homeItem")) {
                // This reflective check looks at the declared class, not the stored value. If
                // HomeViewModelItem.Object is neither Parcelable nor Serializable, reading fails
                // with UnsupportedOperationException even though the key exists.
                if (Parcelable::class.java.isAssignableFrom(HomeViewModelItem.Object::class.java) ||
                        Serializable::class.java.isAssignableFrom(HomeViewModelItem.Object::class.java)) {
                    __homeItem = bundle.get("homeItem") as HomeViewModelItem.Object?
                } else {
                    throw UnsupportedOperationException(HomeViewModelItem.Object::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                
                if (__homeItem == null) {
                    throw IllegalArgumentException("Argument \"homeItem\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"homeItem\" is missing and does not have an android:defaultValue")
            }
            val __itemToHighlight : CytefenItemId?
            if (bundle.containsKey("itemToHighlight")) {
                if (Parcelable::class.java.isAssignableFrom(CytefenItemId::class.java) ||
                        Serializable::class.java.isAssignableFrom(CytefenItemId::class.java)) {
                    // Unlike for homeItem, a stored null is accepted here. A stored value of any
                    // other type makes this cast throw ClassCastException.
                    __itemToHighlight = bundle.get("itemToHighlight") as CytefenItemId?
                } else {
                    throw UnsupportedOperationException(CytefenItemId::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __itemToHighlight = null
            }
            return SubfolderFragmentArgs(__label, __homeItem, __itemToHighlight)
        }
    }
}
