/*
 * Builds an EnvironmentSettingsProviderImpl from the shared-preferences manager and the
 * AppController singleton. SharedPreferencesInitializer is its only declared dependency. create
 * obtains that component through initializeComponent rather than getInitializedComponent, then
 * casts it to SharedPreferencesManager; a result of another type fails that cast.
 */
package com.cytefen.android.initializers

import android.content.Context
import com.cytefen.android.AppController
import com.cytefen.android.SharedPreferencesManager
import com.cytefen.android.framework.loader.AppInitializerAsync
import com.cytefen.android.framework.loader.Initializer
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.util.EnvironmentSettingsProviderImpl

class EnvironmentSettingsProviderInitializer : Initializer<EnvironmentSettingsProvider> {

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return mutableListOf(SharedPreferencesInitializer::class.java)
    }

    override fun create(context: Context): EnvironmentSettingsProvider {
        val sharedPrefs = AppInitializerAsync.getInstance(context)
            .initializeComponent(SharedPreferencesInitializer::class.java) as SharedPreferencesManager

        val appController = AppController.getInstance()

        return EnvironmentSettingsProviderImpl(sharedPrefs, appController)
    }
}
