/*
 * Gives the rest of the app typed access to shared components: config, preferences, encryption,
 * accounts, call context, model, environment settings, login state and working directories. Each
 * member fetches the AppInitializerAsync instance for the stored context, asks it for the
 * component produced by one initializer class, and casts the result to the expected type.
 * invalidateRegionData is the one path here that tears state down: it closes the current Model,
 * then invalidates the cached CallContext component.
 */
package com.cytefen.android

import android.content.Context
import android.net.Uri

import com.cytefen.android.accounts.CytefenAccountManager
import com.cytefen.android.crypto.Encryptor
import com.cytefen.android.framework.loader.AppInitializerAsync
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.initializers.AccountManagerFactoryInitializer
import com.cytefen.android.initializers.AppConfigInitializer
import com.cytefen.android.initializers.CallContextInitializer
import com.cytefen.android.initializers.DummyEncryptor
import com.cytefen.android.initializers.EncryptorInitializer
import com.cytefen.android.initializers.EnvironmentSettingsProviderInitializer
import com.cytefen.android.initializers.FileSystemInitializer
import com.cytefen.android.initializers.LoginStateControllerInitializer
import com.cytefen.android.initializers.ModelInitializer
import com.cytefen.android.initializers.SharedPreferencesInitializer
import com.cytefen.android.initializers.SheetEngineInitializer
import com.cytefen.android.model.Model
import com.cytefen.android.model.remote.requests.CallContext
import com.cytefen.android.util.EnvConfig

import java.io.File

/**
 * Holds only a Context and keeps no component state of its own, so every access goes back to
 * AppInitializerAsync.
 */
class AppLoader(private val context: Context) {
    /**
     * Network configuration returned by networkConfig; collaborationUrl is the only URL that may
     * be null, so callers must handle its absence.
     */
    data class AppConfig(
        val envConfig: EnvConfig,
        val workAppsUrl: Uri,
        val appUrl: Uri,
        val webUrl: Uri,
        val serverUrl: Uri,
        val collaborationUrl: Uri?
    )

    /**
     * Closes the current Model before invalidating the CallContext component, so the old model is
     * shut down before a later callContext or currentEnvironmentName access asks for a call
     * context again.
     */
    fun invalidateRegionData() {
        closeOldData()
        AppInitializerAsync.getInstance(context).invalidateCache(CallContextInitializer::class.java)
    }

    fun closeOldData() {
        // Uses getInitializedComponent rather than initializeComponent, and the nullable cast with
        // ?. means a null result skips close instead of throwing.
        val model = AppInitializerAsync.getInstance(context).getInitializedComponent(ModelInitializer::class.java) as Model?
        model?.close()
    }

    val sharedPreferences: SharedPreferencesManager
        get() { return AppInitializerAsync.getInstance(context).initializeComponent(SharedPreferencesInitializer::class.java) as SharedPreferencesManager }

    val encryptor: Encryptor?
        get() {
            // The cast is non-null, so a null or differently typed component throws; a
            // DummyEncryptor is then reported to callers as null.
            val encryptor = AppInitializerAsync.getInstance(context).initializeComponent(EncryptorInitializer::class.java) as Encryptor

            return if (encryptor is DummyEncryptor) {
                null
            } else encryptor
        }

    val accountManagerFactory: CytefenAccountManager.Factory
        get() {
            return AppInitializerAsync.getInstance(context).initializeComponent(AccountManagerFactoryInitializer::class.java) as CytefenAccountManager.Factory
        }

    val networkConfig: AppConfig
        get() {
            return AppInitializerAsync.getInstance(context).initializeComponent(AppConfigInitializer::class.java) as AppConfig
        }

    fun ensureSheetEngineAvailable() {
        // The result is discarded; the call is made only for the component initialization it
        // triggers.
        AppInitializerAsync.getInstance(context).initializeComponent(SheetEngineInitializer::class.java)
    }

    val callContext: CallContext
        get() {
            return AppInitializerAsync.getInstance(context).initializeComponent(CallContextInitializer::class.java) as CallContext
        }

    val model: Model
        get() {
            return AppInitializerAsync.getInstance(context).initializeComponent(ModelInitializer::class.java) as Model
        }

    val environmentSettingsProvider: EnvironmentSettingsProvider
        get() {
            return AppInitializerAsync.getInstance(context).initializeComponent(EnvironmentSettingsProviderInitializer::class.java) as EnvironmentSettingsProvider
        }

    val loginStateController: LoginStateController
        get() {
            return AppInitializerAsync.getInstance(context).initializeComponent(LoginStateControllerInitializer::class.java) as LoginStateController
        }

    val currentEnvironmentName: String
        get() {
            // Traced through calculateEnvironmentName: a host of api.test.cytefen.eu loses its
            // suffix and yields api.test, while an unrecognised host yields the whole server URI.
            val callContext = AppInitializerAsync.getInstance(context).initializeComponent(CallContextInitializer::class.java) as CallContext
            return callContext.calculateEnvironmentName()
        }

    val attachmentsDir: File?
        get() {
            // All four directory getters ask the same FileSystemInitializer and cast its result to
            // Directories, each picking one nullable File from it.
            return (AppInitializerAsync.getInstance(context).initializeComponent(FileSystemInitializer::class.java) as FileSystemInitializer.Directories).attachmentsDir
        }

    val nativeFormDir: File?
        get() {
            return (AppInitializerAsync.getInstance(context).initializeComponent(FileSystemInitializer::class.java) as FileSystemInitializer.Directories).nativeFormsDir
        }

    val gridImagesDir: File?
        get() {
            return (AppInitializerAsync.getInstance(context).initializeComponent(FileSystemInitializer::class.java) as FileSystemInitializer.Directories).gridImagesDir
        }

    val commentAttachmentsDir: File?
        get() {
            return (AppInitializerAsync.getInstance(context).initializeComponent(FileSystemInitializer::class.java) as FileSystemInitializer.Directories).commentAttachmentsDir
        }
}
