/*
 * Adapts the framework's ActionableNotificationProvider interface to PushNotificationsManager by
 * forwarding each call with its arguments unchanged. The init block stores the two constructor
 * dependencies in private fields. The local settings repository is handed along on the actionable
 * and generic paths, while the deeplink path uses only the injected manager.
 */
package com.cytefen.android.providers

import android.app.PendingIntent
import android.content.Context
import com.cytefen.android.framework.providers.ActionableNotificationProvider
import com.cytefen.android.pushnotifications.PushNotificationsManager
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository

class ActionableNotificationProviderImpl(localSettingsRepository: LocalSettingsRepository, pushNotificationsManager: PushNotificationsManager) : ActionableNotificationProvider {
    private val pushNotificationsManager: PushNotificationsManager
    private val localSettingsRepository: LocalSettingsRepository

    /**
     * Takes up to three actions: the first text and PendingIntent are required, and the second and
     * third pairs are nullable and passed through as given. The settings repository is inserted
     * right after the context.
     */
    override fun sendActionableNotification(context: Context, title: CharSequence, message: CharSequence, channel: ActionableNotificationProvider.Channel, priority: Int, notificationId: Int, tag: String?, actionText1: CharSequence, pendingIntent1: PendingIntent, actionText2: CharSequence?, pendingIntent2: PendingIntent?, actionText3: CharSequence?, pendingIntent3: PendingIntent?) {
        pushNotificationsManager.sendNotificationWithActions(
            context, localSettingsRepository, title, message,
            channel, priority, notificationId, tag, actionText1, pendingIntent1, actionText2, pendingIntent2, actionText3, pendingIntent3
        )
    }

    override fun sendNotificationWithDeeplink(context: Context, title: CharSequence, message: CharSequence, channel: ActionableNotificationProvider.Channel, priority: Int, notificationId: Int, tag: String?, objectUrl: CharSequence) {
        pushNotificationsManager.sendNotificationWithDeeplink(context, title, message, channel, priority, notificationId, tag, objectUrl)
    }

    /**
     * This goes through the PushNotificationsManager type rather than the injected instance, so
     * the injected manager plays no part here. id and pushNotificationId are forwarded as separate
     * values.
     */
    override fun sendGenericNotification(context: Context, title: CharSequence, message: CharSequence, channel: ActionableNotificationProvider.Channel, priority: Int, id: Int, pushNotificationId: Long, tag: String?) {
        PushNotificationsManager.sendGenericNotification(context, localSettingsRepository, title, message, channel, priority, id, pushNotificationId, tag)
    }

    /**
     * The constructor parameters are not properties and the fields above have no initializers, so
     * they must be assigned here.
     */
    init {
        this.localSettingsRepository = localSettingsRepository
        this.pushNotificationsManager = pushNotificationsManager
    }
}
