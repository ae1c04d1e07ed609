package com.cytefen.android.framework.di

/**
 * Interface for creating [FrameworkComponent] instances.
 */
interface FrameworkComponentFactory {
    /**
     * Creates an instance of [FrameworkComponent].
     *
     * @return A new instance of [FrameworkComponent].
     */
    fun createFrameworkComponent(): FrameworkComponent
}
