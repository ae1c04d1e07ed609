/*
 * Navigation directions from the home screen to search. SearchAction holds an optional query,
 * work-app scope and item, and packs them into a Bundle under fixed keys for the search_action
 * destination. Callers build it through the searchAction factory.
 */
package com.cytefen.android.home.home

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.home.R
import com.cytefen.android.home.search.WorkAppScopeArgument

import java.io.Serializable

class HomeFragmentDirections {
    data class SearchAction(
        val query: String? = null,
        val workappScope: WorkAppScopeArgument? = null,
        val item: CytefenItemId? = null
    ) : NavDirections {
        override val actionId: Int = R.id.search_action

        override val arguments: Bundle
            @SuppressWarnings("CyclomaticComplexMethod")
            get() {
                val result = Bundle()
                // A null query is still stored under its key, as a null value.
                result.putString("query", this.query)
                // Picks the Bundle method by the argument's declared type. Parcelable is checked
                // first, so a type that implements both is stored as Parcelable, and a type that
                // implements neither leaves the key out entirely.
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
        /**
         * Returns the NavDirections interface, so callers see only actionId and arguments.
         */
        fun searchAction(
            query: String? = null,
            workappScope: WorkAppScopeArgument? = null,
            item: CytefenItemId? = null
        ): NavDirections {
            return HomeFragmentDirections.SearchAction(query, workappScope, item)
        }
    }
}
