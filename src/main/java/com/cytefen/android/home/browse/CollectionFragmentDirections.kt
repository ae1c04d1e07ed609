package com.cytefen.android.home.browse

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.home.R
import java.io.Serializable

class CollectionFragmentDirections {
  data class BrowseNavAction(
    val itemToHighlight: CytefenItemId? = null
  ) : NavDirections {
    override val actionId: Int = R.id.browse_nav_action

    override val arguments: Bundle
      @SuppressWarnings("CyclomaticComplexMethod")
      get() {
        val result = Bundle()
        // Picks the Bundle put method by whether CytefenItemId is Parcelable or Serializable;
        // if it is neither, the bundle carries no "itemToHighlight" key at all.
        if (Parcelable::class.java.isAssignableFrom(CytefenItemId::class.java)) {
          // A null item is still stored under the key, as a null value.
          result.putParcelable("itemToHighlight", this.itemToHighlight as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(CytefenItemId::class.java)) {
          result.putSerializable("itemToHighlight", this.itemToHighlight as Serializable?)
        }
        return result
      }
  }

  companion object {
    fun browseNavAction(itemToHighlight: CytefenItemId? = null): NavDirections =
        BrowseNavAction(itemToHighlight)
  }
}
