package com.cytefen.android.model.notifications

import android.net.Uri
import com.cytefen.android.util.JsonUtil
import com.cytefen.smsheet.StructuredObject
import java.io.IOException

/**
 * Class for representing the content of a proof request notification returned by the server.
 */
class ProofRequestNotificationContent(
    data: StructuredObject,
    token: Long
) :
    NotificationContent() {

    private val _notificationTarget: NotificationTarget
    val actionUrl: Uri

    /**
     * Fetches the primary column value (row name) for this notification.
     */
    val primaryColumnValue: String
        get() = _notificationTarget.objectName!!

    /**
     * Fetches the row id for this notification.
     */
    val rowId: Long
        get() = _notificationTarget.objectId

    /**
     * Fetches the sheet id for this notification.
     */
    val sheetId: Long
        get() = _notificationTarget.parentObjectId

    init {
        val attachmentTarget =
            data.getMapFieldValueToken(token, "notificationTarget")
        // A token of 0 means the notificationTarget field is absent; the content cannot be built
        // without it.
        if (attachmentTarget == 0L) {
            throw IOException("missing notification target")
        }
        _notificationTarget = NotificationTarget(data, attachmentTarget)

        // The action URL comes from the notification's own map, while row and sheet ids come from
        // the target.
        actionUrl =
            Uri.parse(
                JsonUtil.parseStringValue(
                    "actionUrl",
                    data,
                    data.getMapFieldValueToken(token, "actionUrl")
                )
            )
    }
}
