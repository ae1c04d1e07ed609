package com.cytefen.android.providers

import com.cytefen.android.SharedPreferencesManager
import com.cytefen.android.framework.providers.PermissionDisplayCountData
import com.cytefen.android.framework.providers.PermissionsDataProvider

/**
 * Reads the counts from shared preferences on every call; nothing is cached here.
 */
class PermissionsDataProviderImpl(private val sharedPreferences: SharedPreferencesManager) : PermissionsDataProvider {
    override val permissionDisplayCount: PermissionDisplayCountData
        get() = sharedPreferences.getPermissionDisplayCountData()
}
