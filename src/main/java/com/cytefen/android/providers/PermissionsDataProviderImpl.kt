package com.cytefen.android.providers

import com.cytefen.android.SharedPreferencesManager
import com.cytefen.android.framework.providers.PermissionDisplayCountData
import com.cytefen.android.framework.providers.PermissionsDataProvider

/**
 * Reads and writes the counts in shared preferences on every call; nothing is cached here.
 */
class PermissionsDataProviderImpl(private val sharedPreferences: SharedPreferencesManager) : PermissionsDataProvider {
    override var permissionDisplayCount: PermissionDisplayCountData
        get() = sharedPreferences.getPermissionDisplayCountData()
        set(value) = sharedPreferences.setPermissionDisplayCountData(value)
}
