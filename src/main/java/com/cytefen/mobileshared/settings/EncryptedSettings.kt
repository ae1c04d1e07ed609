/*
 * Declares a member-less settings interface, which EncryptedSettingsAndroidImpl implements on
 * Android.
 */
package com.cytefen.mobileshared.settings

interface EncryptedSettings {

}
