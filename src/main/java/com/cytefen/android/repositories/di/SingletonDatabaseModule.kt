/*
 * Exposes the Room database as a singleton built from the application Context and Moshi.
 * @Singleton makes Dagger call getDatabase once per component.
 */
package com.cytefen.android.repositories.di

import android.content.Context
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class SingletonDatabaseModule {
    @Provides
    @Singleton
    fun provideCytefenRoomDatabase(applicationContext: Context, moshi: Moshi): CytefenRoomDatabase {
        return CytefenRoomDatabase.getDatabase(applicationContext, moshi)
    }
}
