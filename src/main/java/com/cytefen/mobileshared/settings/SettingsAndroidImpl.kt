package com.cytefen.mobileshared.settings

import android.content.SharedPreferences

/**
 * Settings for Android backed by SharedPreferences.
 */
class SettingsAndroidImpl(
    private val sharedPreferences: SharedPreferences,
    private val commitImmediately: Boolean = false
) : SettingsAndroid {
}
