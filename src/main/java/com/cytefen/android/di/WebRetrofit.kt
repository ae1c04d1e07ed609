package com.cytefen.android.di

import javax.inject.Qualifier

/**
 * Marks the Retrofit client for the web host, apart from the API and work-apps clients.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class WebRetrofit
