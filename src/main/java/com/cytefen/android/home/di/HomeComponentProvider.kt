package com.cytefen.android.home.di

/**
 * Provides the [HomeComponent].
 */
interface HomeComponentProvider {

    val homeComponent: HomeComponent
}
