/*
 * Declares clearing every notification and toggling notification suppression.
 */
package com.cytefen.android.framework.providers

interface PushNotificationProvider {
    fun removeAllNotifications()
    fun setNotificationsSuppressed(suppressed: Boolean)
}
