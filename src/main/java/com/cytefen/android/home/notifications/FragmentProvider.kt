/*
 * Returns the same Fragment each time it is invoked.
 */
package com.cytefen.android.home.notifications

import androidx.fragment.app.Fragment

private class FragmentProvider(private val fragment: Fragment) : Function0<Fragment> {
  override fun invoke(): Fragment = fragment
}
