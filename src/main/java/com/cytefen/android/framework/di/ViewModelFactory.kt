package com.cytefen.android.framework.di

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

/**
 * A utility class for the android framework
 * which allows the creates view models with a saved state
 * as its argument
 *
 * @param savedStateRegistryOwner The lifecycle owner
 * @param createViewModel A function that will create the view model from the saved state argument
 */
class ViewModelFactory<T : ViewModel>(
    savedStateRegistryOwner: SavedStateRegistryOwner,
    private val createViewModel: (SavedStateHandle) -> T
) :
    AbstractSavedStateViewModelFactory(savedStateRegistryOwner, null) {

    /**
     * The cast is unchecked. A result not matching modelClass fails later with ClassCastException
     * where it is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // key and modelClass are ignored. Every request builds through createViewModel, and
        // default args are null.
        return createViewModel(handle) as T
    }
}
