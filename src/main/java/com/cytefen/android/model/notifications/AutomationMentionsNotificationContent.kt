package com.cytefen.android.model.notifications

import android.net.Uri
import com.cytefen.android.util.JsonUtil
import com.cytefen.smsheet.StructuredObject
import java.io.IOException

/**
 * Class for representing the content of an AutomationMentions notification returned by the server
 */
class AutomationMentionsNotificationContent(
    data: StructuredObject,
    token: Long
) :
    NotificationContent() {

    private val _notificationTarget: NotificationTarget
    private val _requestTargetWrapper: RequestTargetWrapper
    private var _actionUrl: Uri

    /**
     * Fetches notification type - row, sheet, workspace, etc.
     */
    val objectType: String
        get() = _notificationTarget.objectType

    /**
     * Fetches the object id for notification.
     */
    val objectId: Long
        get() = _notificationTarget.objectId

    /**
     * Fetches the sheet id for notification.
     */
    val sheetId: Long
        get() = _requestTargetWrapper.sheetId

    /**
     * Fetches the object name.
     */
    val objectName: String
        get() = _requestTargetWrapper.sheetName!!

    /**
     * Fetches the object url where the change took place
     */
    val objectUrl: String?
        get() = _notificationTarget.objectUrl

    /**
     * The target must be assigned before the wrapper, because the wrapper is derived from it and
     * supplies sheetId and objectName.
     */
    init {
        val attachmentTarget =
            data.getMapFieldValueToken(token, "notificationTarget")
        // A token of 0 means the map has no notificationTarget field, so the notification is
        // rejected as unreadable input.
        if (attachmentTarget == 0L) {
            throw IOException("missing notification target")
        }
        _notificationTarget = NotificationTarget(data, attachmentTarget)
        _requestTargetWrapper = RequestTargetWrapper.create(_notificationTarget)

        // The action URL is read from the notification's own map, not from the target object.
        _actionUrl = Uri.parse(
            JsonUtil.parseStringValue(
                "actionUrl", data,
                data
                    .getMapFieldValueToken(token, "actionUrl")
            )
        )
    }
}
