package com.cytefen.android.repositories.di

import javax.inject.Qualifier

/** Qualifier: The Default coroutine dispatcher. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class Default
