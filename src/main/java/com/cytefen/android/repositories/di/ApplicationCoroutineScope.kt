package com.cytefen.android.repositories.di

import javax.inject.Qualifier

/** Qualifier: The application-wide coroutine scope. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ApplicationCoroutineScope
