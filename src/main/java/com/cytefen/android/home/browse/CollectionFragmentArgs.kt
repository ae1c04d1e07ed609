/*
 * Holds three required, non-null string arguments: a label, a workspace id and an initial
 * collection id. fromBundle reads them in that order and throws IllegalArgumentException at the
 * first key that is missing or holds null. equals, hashCode and toString all compare or print all
 * three fields, so two instances with equal strings are interchangeable as map keys.
 */
package com.cytefen.android.home.browse

import android.os.Bundle
import androidx.navigation.NavArgs

class CollectionFragmentArgs(
  val label: String,
  val workspaceId: String,
  val initialCollectionId: String
) : NavArgs {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CollectionFragmentArgs) return false

    if (label != other.label) return false
    if (workspaceId != other.workspaceId) return false
    if (initialCollectionId != other.initialCollectionId) return false

    return true
  }

  override fun hashCode(): Int {
    // Combines the three hashes as 31*(31*label + workspaceId) + initialCollectionId. For "a", "b"
    // and "c" (97, 98, 99) this gives 31*97+98 = 3105, then 31*3105+99 = 96354.
    var result = label.hashCode()
    result = 31 * result + workspaceId.hashCode()
    result = 31 * result + initialCollectionId.hashCode()
    return result
  }

  override fun toString(): String {
    return "CollectionFragmentArgs(label=$label, workspaceId=$workspaceId, initialCollectionId=$initialCollectionId)"
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CollectionFragmentArgs {
      bundle.classLoader = CollectionFragmentArgs::class.java.classLoader
      val __label : String?
      if (bundle.containsKey("label")) {
        __label = bundle.getString("label")
        // Bundle.getString also returns null when the key holds a value that is not a String, so
        // such a value fails here as well.
        if (__label == null) {
          throw IllegalArgumentException("Argument \"label\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"label\" is missing and does not have an android:defaultValue")
      }
      val __workspaceId : String?
      if (bundle.containsKey("workspaceId")) {
        __workspaceId = bundle.getString("workspaceId")
        if (__workspaceId == null) {
          throw IllegalArgumentException("Argument \"workspaceId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"workspaceId\" is missing and does not have an android:defaultValue")
      }
      val __initialCollectionId : String?
      if (bundle.containsKey("initialCollectionId")) {
        __initialCollectionId = bundle.getString("initialCollectionId")
        if (__initialCollectionId == null) {
          throw IllegalArgumentException("Argument \"initialCollectionId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"initialCollectionId\" is missing and does not have an android:defaultValue")
      }
      return CollectionFragmentArgs(__label, __workspaceId, __initialCollectionId)
    }
  }
}
