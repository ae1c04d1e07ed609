package com.cytefen.android.home.di

import javax.inject.Scope

/**
 * Scope of HomeComponent: one instance per home component.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class HomeScope
