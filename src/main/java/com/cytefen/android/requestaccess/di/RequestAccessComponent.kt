package com.cytefen.android.requestaccess.di

import com.cytefen.android.requestaccess.RequestAccessActivity
import com.cytefen.android.requestaccess.RequestAccessViewModel

/**
 * The component that will provide a factory to create ViewModels.
 */
interface RequestAccessComponent {

    /**
     * Factory encapsulates a way of instantiating a RequestAccessComponent.
     */
    interface Factory {
        fun create(): RequestAccessComponent
    }

    /**
     * Fills the activity's injected members from this component.
     */
    fun inject(activity: RequestAccessActivity)

    /**
     * Returns the factory the activity uses to build its ViewModel.
     */
    fun requestAccessViewModelFactory(): RequestAccessViewModel.Factory
}
