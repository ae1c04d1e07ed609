/*
 * Builds the NavDirections for the two navigation actions that leave the subfolder screen, each
 * pairing an action id from R with a Bundle of its arguments. The private constructor leaves the
 * companion functions as the entry points. subfolderAction lets callers omit the item to
 * highlight. The bundle keys that SubfolderAction writes match the ones
 * SubfolderFragmentArgs.fromBundle reads.
 */
package com.cytefen.android.home.browse

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.home.R
import com.cytefen.android.home.common.HomeViewModelItem
import java.io.Serializable

class SubfolderFragmentDirections private constructor() {
    data class CollectionAction(
        val label: String,
        val workspaceId: String,
        val initialCollectionId: String
    ) : NavDirections {
        override val actionId: Int = R.id.collection_action
        /**
         * The getter runs on each access, so every read returns a new Bundle built from the
         * current property values. All three strings go under fixed keys.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("label", this.label)
                result.putString("workspaceId", this.workspaceId)
                result.putString("initialCollectionId", this.initialCollectionId)
                return result
            }
    }

    data class SubfolderAction(
        val label: String,
        val homeItem: HomeViewModelItem.Object,
        val itemToHighlight: CytefenItemId?
    ) : NavDirections {
        override val actionId: Int = R.id.subfolder_action
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("label", this.label)
                // Parcelable is preferred when the class implements both. If it implements
                // neither, reading arguments throws instead of producing a bundle without the
                // item.
                if (Parcelable::class.java.isAssignableFrom(HomeViewModelItem.Object::class.java)) {
                    result.putParcelable("homeItem", this.homeItem as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(HomeViewModelItem.Object::class.java)) {
                    result.putSerializable("homeItem", this.homeItem as Serializable)
                } else {
                    throw UnsupportedOperationException(HomeViewModelItem.Object::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // No exception is thrown for itemToHighlight. If CytefenItemId were neither type,
                // the key would simply be omitted, and fromBundle would then yield null.
                if (Parcelable::class.java.isAssignableFrom(CytefenItemId::class.java)) {
                    // A null itemToHighlight is still stored, so the key exists with a null value,
                    // which fromBundle accepts.
                    result.putParcelable("itemToHighlight", this.itemToHighlight)
                } else if (Serializable::class.java.isAssignableFrom(CytefenItemId::class.java)) {
                    result.putSerializable("itemToHighlight", this.itemToHighlight as Serializable?)
                }
                return result
            }
    }

    companion object {
        fun collectionAction(
            label: String,
            workspaceId: String,
            initialCollectionId: String
        ): NavDirections = CollectionAction(label, workspaceId, initialCollectionId)

        fun subfolderAction(
            label: String,
            homeItem: HomeViewModelItem.Object,
            itemToHighlight: CytefenItemId? = null
        ): NavDirections = SubfolderAction(label, homeItem, itemToHighlight)
    }
}
