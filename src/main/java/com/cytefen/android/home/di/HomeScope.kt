package com.cytefen.android.home.di

import javax.inject.Scope

/**
 * One instance per HomeComponent.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class HomeScope
