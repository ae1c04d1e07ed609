/*
 * Supplies WorkManager and a WorkManager Configuration whose worker factory is the injected
 * SingletonWorkerFactory, so workers are created from its map of registered factories.
 */
package com.cytefen.android.di

import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
import dagger.Module
import dagger.Provides

@Module
class AndroidWorkModule {

    /**
     * Unscoped, so WorkManager.getInstance runs on every injection.
     */
    @Provides
    fun provideWorkManager(applicationContext: Context) = WorkManager.getInstance(applicationContext)

    @Provides
    fun provideWorkManagerConfiguration(singletonWorkerFactory: SingletonWorkerFactory): Configuration {
        return Configuration.Builder()
            .setWorkerFactory(singletonWorkerFactory)
            .build()
    }
}
