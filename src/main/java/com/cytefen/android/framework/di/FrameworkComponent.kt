package com.cytefen.android.framework.di

import com.cytefen.android.framework.activity.BasicActivity
import com.cytefen.android.framework.activity.CytefenActivityBase

/**
 * Dagger component for the Framework SDK.
 */
interface FrameworkComponent {
    /**
     * Both overloads are needed because Dagger injects only the members of the declared parameter
     * type.
     */
    fun inject(activity: CytefenActivityBase)
    fun inject(activity: BasicActivity)

    /**
     * Dagger component factory for creating instances of [FrameworkComponent].
     */
    interface Factory {
        fun create(): FrameworkComponent
    }
}
