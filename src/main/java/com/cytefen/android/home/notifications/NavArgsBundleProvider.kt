/*
 * Returns the fragment's arguments bundle when invoked, and throws IllegalStateException if they
 * are null.
 */
package com.cytefen.android.home.notifications

import android.os.Bundle
import androidx.fragment.app.Fragment

private class NavArgsBundleProvider(private val fragment: Fragment) :
    Function0<Bundle> {
  override fun invoke(): Bundle {
    return fragment.arguments ?: error("Fragment $fragment has null arguments")
  }
}
