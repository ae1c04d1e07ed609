/*
 * Parses a general notification from a StructuredObject token: an optional action URL from the
 * root, a required notification target, and optional button text, subscription flag and proof URL
 * read from details.values. A zero notification target token raises IOException.
 */
package com.cytefen.android.model.notifications

import android.net.Uri
import com.cytefen.android.util.JsonUtil
import com.cytefen.smsheet.StructuredObject
import java.io.IOException

class BasicNotificationContent(data: StructuredObject, token: Long) : NotificationContent() {
    val actionUrl: Uri?
    val notificationTarget: NotificationTarget
    val isSubscribed: Boolean?
    val buttonText: String?
    val proofUrl: String?

    init {
        val actionUrlString =
            JsonUtil.parseStringValue("actionUrl", data, data.getMapFieldValueToken(token, "actionUrl"), null)
        // Uri.parse runs only when a string was found, so actionUrl stays null otherwise.
        actionUrl = if (actionUrlString != null) Uri.parse(actionUrlString) else null
        val notificationTargetToken = data.getMapFieldValueToken(token, "notificationTarget")
        if (notificationTargetToken == 0L) {
            throw IOException("missing notification target")
        }
        notificationTarget = NotificationTarget(data, notificationTargetToken)
        val details = data.getMapFieldValueToken(token, "details")
        val values = data.getMapFieldValueToken(details, "values")
        buttonText = JsonUtil.parseStringValue(
            "buttonText", data, data.getMapFieldValueToken(values, "buttonText"),
            null
        )
        // Passes the string "true" as the default; toBoolean then gives true only for "true" in
        // any letter case, and false for any other text.
        isSubscribed = JsonUtil.parseStringValue(
            "isSubscribed",
            data,
            data.getMapFieldValueToken(values, "isSubscribed"),
            "true"
        ).toBoolean()
        proofUrl = JsonUtil.parseStringValue(
            "proofUrl",
            data,
            data.getMapFieldValueToken(values, "proofUrl"),
            null
        )
    }
}
