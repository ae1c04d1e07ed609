package com.cytefen.android.repositories.di

import javax.inject.Qualifier

/** Qualifier: The IO coroutine dispatcher. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class IO
