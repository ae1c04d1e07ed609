package com.cytefen.mobileshared.featureFlags

import co.touchlab.stately.freeze
import com.cytefen.mobileshared.settings.EncryptedSettings
import com.cytefen.mobileshared.version.AppVersionInfo
import java.util.concurrent.atomic.AtomicReference

/**
 * Feature Flag Manager
 * @property appVersionInfo app version information
 * @property encryptedSettings storage to get/set FeatureFlags
 */
class FeatureFlagsManagerImpl(
    private val appVersionInfo: AppVersionInfo,
    private val encryptedSettings: EncryptedSettings,
) : FeatureFlagsManager {

    // <User ID, HashMap<Feature Flag Name, Enabled / Disabled>>
    private val usersInfo: AtomicReference<HashMap<String, HashMap<Any, Boolean>>> =
        AtomicReference(HashMap<String, HashMap<Any, Boolean>>().freeze())
}
