package com.cytefen.android.home.di

/**
 * Creates a [HomeComponent].
 */
interface HomeComponentFactory {

    /**
     * This interface creates a component, while HomeComponentProvider returns one.
     */
    fun createHomeComponent(): HomeComponent?
}
