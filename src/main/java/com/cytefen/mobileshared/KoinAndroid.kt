/*
 * Defines the Koin module of Android bindings: one shared SettingsAndroid backed by the default
 * SharedPreferences, and one shared EncryptedSettings.
 */
package com.cytefen.mobileshared

import androidx.preference.PreferenceManager
import com.cytefen.mobileshared.settings.EncryptedSettings
import com.cytefen.mobileshared.settings.EncryptedSettingsAndroidImpl
import com.cytefen.mobileshared.settings.SettingsAndroid
import com.cytefen.mobileshared.settings.SettingsAndroidImpl
import org.koin.dsl.module

val platformModule = module {
    // get() resolves a Context from the Koin container, so one must be registered before this
    // singleton is first requested.
    single<SettingsAndroid> { SettingsAndroidImpl(PreferenceManager.getDefaultSharedPreferences(get())) }
    single<EncryptedSettings> { EncryptedSettingsAndroidImpl(get()) }
}
