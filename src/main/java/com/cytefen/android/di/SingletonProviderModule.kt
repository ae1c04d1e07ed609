/*
 * Adapts state held by the AppController singleton into injectable bindings. Most providers call
 * AppController.getInstance() when they run, and the anonymous objects call it on each access, so
 * that instance must be set up before any of these is used.
 */
package com.cytefen.android.di

import android.content.Context
import com.cytefen.android.AppController
import com.cytefen.android.SharedPreferencesManager
import com.cytefen.android.accounts.CytefenAccountManager
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.LocalDataInfoProvider
import com.cytefen.android.framework.providers.PermissionsDataProvider
import com.cytefen.android.providers.PermissionsDataProviderImpl
import com.cytefen.android.webview.providers.WebViewSettingsProvider
import dagger.Module
import dagger.Provides
import java.io.File

@Module
class SingletonProviderModule {
    @Provides
    fun providessSharedPrefs() : SharedPreferencesManager {
        return AppController.getInstance().sharedPreferences
    }

    @Provides
    fun provideEnvironmentSettingsProvider(): EnvironmentSettingsProvider {
        return AppController.getInstance().environmentSettingsProvider
    }

    @Provides
    fun provideUserAgentSuffixProvider(): WebViewSettingsProvider {
        // Each getUserAgentSuffix call fetches the suffix from AppController, so a suffix changed
        // after injection is still picked up.
        return object : WebViewSettingsProvider {
            override fun getUserAgentSuffix(): String = AppController.getInstance().userAgentSuffix
        }
    }

    @Provides
    fun provideLocalDataInfoProvider(): LocalDataInfoProvider {
        // Both directory getters read AppController on every access instead of holding a File
        // captured at injection.
        return object : LocalDataInfoProvider {
            override val localFormAttachmentsBaseDir: File
                get() = AppController.getInstance().nativeFormDir
            override val localCommentAttachmentsBaseDir: File
                get() = AppController.getInstance().commentAttachmentsDir

            /**
             * Writes through to shared preferences; nextTimeToShowUpgradeDialog below reads back
             * through the matching getter, passing 0L to it.
             */
            override fun setNextTimeToShowUpgradeDialog(nextTimestampMs: Long) {
                AppController.getInstance().sharedPreferences.setForcedUpgradeNextTimeToShow(nextTimestampMs)
            }

            override val nextTimeToShowUpgradeDialog: Long
                get() = AppController.getInstance().sharedPreferences.getForcedUpgradeNextTimeToShow(0L)
        }
    }

    @Provides
    fun provideAccountManager(context: Context): CytefenAccountManager {
        return AppController.getInstance().getAccountManager(context)
    }

    /**
     * Takes SharedPreferencesManager from the graph, which in this module comes from
     * providessSharedPrefs, and wraps it in a new PermissionsDataProviderImpl per injection.
     */
    @Provides
    fun providePermissionsData(sharedPreferencesManager: SharedPreferencesManager): PermissionsDataProvider {
        return PermissionsDataProviderImpl(sharedPreferencesManager)
    }
}
