/*
 * Supplies the wall clock as an injectable () -> Long returning System.currentTimeMillis.
 */
package com.cytefen.android.repositories.di

import dagger.Module
import dagger.Provides

@Module
class RepositoriesProvisionsModule {

    @Provides
    fun provideGetCurrentTimeMillis(): () -> Long = System::currentTimeMillis
}
