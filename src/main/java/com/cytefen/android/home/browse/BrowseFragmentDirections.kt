/*
 * Builds the navigation request for the subfolder action, carrying a label, a
 * HomeViewModelItem.Object and an optional item to highlight. The private constructors leave
 * subfolderAction as the only way to create one. Each read of arguments builds a new Bundle,
 * picking Parcelable or Serializable storage through runtime class checks.
 */
package com.cytefen.android.home.browse

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.home.R
import com.cytefen.android.home.common.HomeViewModelItem
import java.io.Serializable

class BrowseFragmentDirections private constructor() {
  private data class SubfolderAction(
    val label: String,
    val homeItem: HomeViewModelItem.Object,
    val itemToHighlight: CytefenItemId? = null
  ) : NavDirections {
    override val actionId: Int = R.id.subfolder_action

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("label", this.label)
      // If homeItem's class is neither Parcelable nor Serializable, reading arguments throws.
      if (Parcelable::class.java.isAssignableFrom(HomeViewModelItem.Object::class.java)) {
        result.putParcelable("homeItem", this.homeItem as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(HomeViewModelItem.Object::class.java)) {
        result.putSerializable("homeItem", this.homeItem as Serializable)
      } else {
        throw UnsupportedOperationException(HomeViewModelItem.Object::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // A null itemToHighlight is still stored under its key, so BrowseFragmentArgs.fromBundle
      // finds the key and reads back null. If neither check matches, the key is left out entirely.
      if (Parcelable::class.java.isAssignableFrom(CytefenItemId::class.java)) {
        result.putParcelable("itemToHighlight", this.itemToHighlight as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(CytefenItemId::class.java)) {
        result.putSerializable("itemToHighlight", this.itemToHighlight as Serializable?)
      }
      return result
    }
  }

  companion object {
    fun subfolderAction(
      label: String,
      homeItem: HomeViewModelItem.Object,
      itemToHighlight: CytefenItemId? = null
    ): NavDirections = SubfolderAction(label, homeItem, itemToHighlight)
  }
}
