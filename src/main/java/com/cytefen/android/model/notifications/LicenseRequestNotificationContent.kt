/*
 * Builds license-request content from a required notification target and exposes its object type
 * and id through getters that read the target on each access.
 */
package com.cytefen.android.model.notifications

import android.net.Uri
import com.cytefen.smsheet.StructuredObject
import java.io.IOException

class LicenseRequestNotificationContent(data: StructuredObject, token: Long) : NotificationContent() {
    private val notificationTarget: NotificationTarget
    private var actionUrl: Uri

    init {
        val notificationTargetToken = data.getMapFieldValueToken(token, "notificationTarget")
        if (notificationTargetToken == 0L) {
            throw IOException("missing notification target")
        }
        notificationTarget = NotificationTarget(data, notificationTargetToken)
        // The action URL is fixed and is not read from the notification data.
        actionUrl = Uri.parse("https://www.cytefen.com")
    }

    val objectType: String
        get() = notificationTarget.getObjectType()

    val objectId: Long
        get() = notificationTarget.getObjectId()
}
