package com.cytefen.android.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * A fragment-scoped view model made by create, which gets the view model's SavedStateHandle (seeded from the
 * fragment's arguments).
 */
inline fun <reified VM : ViewModel> Fragment.lazyViewModel(noinline create: (SavedStateHandle) -> VM): Lazy<VM> =
    viewModels {
        val createViewModel = create
        object : AbstractSavedStateViewModelFactory(this, arguments) {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
                createViewModel(handle) as T
        }
    }
