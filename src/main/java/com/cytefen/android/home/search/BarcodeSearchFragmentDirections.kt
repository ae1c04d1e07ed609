/*
 * Builds the navigation directions for the search action from the barcode search screen. The
 * companion factory wraps an optional query, WorkApp scope and item in a SearchAction, and the
 * arguments Bundle is filled from those fields on each read.
 */
package com.cytefen.android.home.search

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.home.R
import java.io.Serializable

@SuppressWarnings("CyclomaticComplexMethod", "RestrictedApi", "VariableNaming")
class BarcodeSearchFragmentDirections private constructor() {
    data class SearchAction(
            val query: String? = null,
            val workappScope: WorkAppScopeArgument? = null,
            val item: CytefenItemId? = null
    ) : NavDirections {
        override val actionId: Int = R.id.search_action

        @Suppress("UNCHECKED_CAST")
        override val arguments: Bundle
            get() {
                // A new Bundle is built on every read of arguments, so changes made to a returned
                // Bundle are not kept.
                val result = Bundle()
                result.putString("query", this.query)
                // The runtime type check picks putParcelable or putSerializable. A null value is
                // still stored under its key, and a type that is neither Parcelable nor
                // Serializable leaves the key out entirely.
                if (Parcelable::class.java.isAssignableFrom(WorkAppScopeArgument::class.java)) {
                    result.putParcelable("workapp_scope", this.workappScope as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(WorkAppScopeArgument::class.java)) {
                    result.putSerializable("workapp_scope", this.workappScope as Serializable?)
                }
                if (Parcelable::class.java.isAssignableFrom(CytefenItemId::class.java)) {
                    result.putParcelable("item", this.item as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(CytefenItemId::class.java)) {
                    result.putSerializable("item", this.item as Serializable?)
                }
                return result
            }
    }

    companion object {
        fun searchAction(
            query: String? = null,
            workappScope: WorkAppScopeArgument? = null,
            item: CytefenItemId? = null
        ): NavDirections = SearchAction(query, workappScope, item)
    }
}
