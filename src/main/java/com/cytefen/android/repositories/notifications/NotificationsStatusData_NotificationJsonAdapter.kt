/*
 * Converts between a JSON object and Notification with Moshi, pairing the keys "id" and
 * "notificationStatus" with same-named properties. fromJson accepts the keys in any order, skips
 * others, and throws if either is missing or explicitly null. toJson writes both keys in a fixed
 * order. The id goes through Moshi's primitive long adapter and the status through whatever
 * adapter Moshi supplies for NotificationsApiStatus.
 */
package com.cytefen.android.repositories.notifications

import com.cytefen.android.repositories.notifications.NotificationsStatusData.Notification
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NotificationsStatusData_NotificationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Notification>() {
    /**
     * Positions 0 and 1 are the case labels fromJson switches on, so reordering these names
     * requires reordering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "notificationStatus")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "id")
    private val notificationsApiStatusAdapter: JsonAdapter<NotificationsApiStatus> =
        moshi.adapter(NotificationsApiStatus::class.java, emptySet(), "notificationStatus")

    /**
     * 58 is 21 for the prefix, 36 for the dotted type name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(58) { append("GeneratedJsonAdapter(").append("NotificationsStatusData.Notification").append(')') }

    override fun fromJson(reader: JsonReader): Notification {
        var nullableId: Long? = null
        var nullableNotificationStatus: NotificationsApiStatus? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    nullableId = longAdapter.fromJson(reader)
                    // Rejects a JSON null id even though the key is present.
                    if (nullableId == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    nullableNotificationStatus = notificationsApiStatusAdapter.fromJson(reader)
                    if (nullableNotificationStatus == null) {
                        throw Util.unexpectedNull("notificationStatus", "notificationStatus", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both values are checked again here because a key that never appeared leaves its local
        // null.
        return Notification(
            id = nullableId ?: throw Util.missingProperty("id", "id", reader),
            notificationStatus = nullableNotificationStatus ?: throw Util.missingProperty("notificationStatus", "notificationStatus", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Notification?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("notificationStatus")
        notificationsApiStatusAdapter.toJson(writer, value_.notificationStatus)
        writer.endObject()
    }
}
