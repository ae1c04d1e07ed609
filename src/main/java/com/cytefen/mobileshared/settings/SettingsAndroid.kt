/*
 * Declares a member-less interface, which SettingsAndroidImpl implements over SharedPreferences.
 */
package com.cytefen.mobileshared.settings

interface SettingsAndroid {
}
