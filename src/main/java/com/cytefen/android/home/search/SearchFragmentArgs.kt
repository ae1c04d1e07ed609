/*
 * Holds the three optional search-screen navigation arguments and rebuilds them from a Bundle by
 * key, so any missing key is left as null. Each object argument is type-checked and then cast out
 * of the Bundle.
 */
package com.cytefen.android.home.search

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.cytefen.android.framework.model.CytefenItemId
import java.io.Serializable

data class SearchFragmentArgs(
    val query: String? = null,
    val workappScope: WorkAppScopeArgument? = null,
    val item: CytefenItemId? = null
) : NavArgs {
    @Suppress("DEPRECATION", "LocalVariableName")
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = bundle.run {
            // The bundle's class loader is set to this app's loader so that app-defined Parcelable
            // values can be unpacked.
            classLoader = SearchFragmentArgs::class.java.classLoader

            // A missing key and a key stored with a null value both give null.
            val _query = if (containsKey("query")) getString("query") else null

            val _workappScope = if (containsKey("workapp_scope")) {
                // Before anything is read, this throws UnsupportedOperationException if the
                // argument type can be neither parcelled nor serialized.
                if (!Parcelable::class.java.isAssignableFrom(WorkAppScopeArgument::class.java) &&
                    !Serializable::class.java.isAssignableFrom(WorkAppScopeArgument::class.java)
                ) {
                    throw UnsupportedOperationException(WorkAppScopeArgument::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                bundle.get("workapp_scope") as WorkAppScopeArgument?
            } else null

            val _item = if (containsKey("item")) {
                if (!Parcelable::class.java.isAssignableFrom(CytefenItemId::class.java) &&
                    !Serializable::class.java.isAssignableFrom(CytefenItemId::class.java)
                ) {
                    throw UnsupportedOperationException(CytefenItemId::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                bundle.get("item") as CytefenItemId?
            } else null

            SearchFragmentArgs(_query, _workappScope, _item)
        }
    }
}
