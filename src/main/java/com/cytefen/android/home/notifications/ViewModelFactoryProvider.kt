/*
 * Builds a ViewModelProvider.Factory by passing the fragment and the creation function, which
 * takes a SavedStateHandle, to ViewModelFactory on each invoke.
 */
package com.cytefen.android.home.notifications

import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cytefen.android.framework.di.ViewModelFactory

private class ViewModelFactoryProvider(
  private val fragment: Fragment,
  private val create: (SavedStateHandle) -> ViewModel
) : Function0<ViewModelProvider.Factory> {
  override fun invoke(): ViewModelProvider.Factory = ViewModelFactory(fragment, create)
}
