/*
 * Creates encrypted Android settings: EncryptedSharedPreferences encrypts a preferences file with
 * the master key, and SettingsAndroidImpl wraps that file with the commit flag.
 */
package com.cytefen.mobileshared.settings

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Encrypted settings for Android, backed by EncryptedSharedPreferences.
 */
class EncryptedSettingsAndroidImpl(
    context: Context,
    filename: String? = null,
    masterKey: MasterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
    commitImmediately: Boolean = false
) : EncryptedSettings {
    /**
     * A null filename selects the fixed default file. AES256_SIV encrypts keys deterministically,
     * so the same key always finds its stored entry.
     */
    private val settingsStore = SettingsAndroidImpl(
        EncryptedSharedPreferences.create(
            context,
            filename ?: "cytefen-encrypted-shared-preferences",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM),
        commitImmediately
    )
}
