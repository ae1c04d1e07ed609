package com.cytefen.android.di

import javax.inject.Qualifier

/**
 * Marks the AppController that the application hands to AppComponent.Factory.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class HostController
