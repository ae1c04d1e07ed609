/*
 * Converts one notification between JSON and the Notification class using Moshi. The constructor
 * looks up one Moshi adapter per field type once; fromJson walks the object, matches each key
 * against a fixed name table and passes the value to the matching adapter, then builds the
 * Notification after the object closes. Six fields must be present and non-null, and the other six
 * may be absent or null. toJson writes all twelve names back in a fixed order through the same
 * adapters.
 */
package com.cytefen.android.repositories.notifications

import com.cytefen.android.apiclientprovider.RawJson
import com.cytefen.android.repositories.notifications.NotificationsData.Notification
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import okio.ByteString

class NotificationsData_NotificationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Notification>() {
    /**
     * Positions in this table are the branch numbers in fromJson: selectName returns 0 for
     * "createdAt" through 11 for "details" and -1 for any other name, so adding or reordering a
     * name here means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("createdAt", "id", "message",
        "notificationStatus", "notificationSubType", "notificationType", "subject", "tabType", "title",
        "triggeredBy", "version", "details")
    /**
     * Shared by createdAt and id; a JSON null still comes back as null from it and is turned into
     * an error in fromJson.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "createdAt")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "message")
    /**
     * Same String lookup as nullableStringAdapter; the separate non-null field marks
     * notificationType as required, which fromJson enforces with unexpectedNull.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "notificationType")
    private val notificationsApiStatusAdapter: JsonAdapter<NotificationsApiStatus> =
        moshi.adapter(NotificationsApiStatus::class.java, emptySet(), "notificationStatus")
    /**
     * Requested with the RawJson qualifier, so triggeredBy is read and written by whichever
     * adapter the Moshi instance has registered for that qualifier, and it is kept as bytes rather
     * than mapped to a class.
     */
    private val byteStringAtRawJsonAdapter: JsonAdapter<ByteString> =
        moshi.adapter(ByteString::class.java, setOf(RawJson()), "triggeredBy")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "version")
    private val nullableNotificationDetailsAdapter: JsonAdapter<NotificationDetails?> =
        moshi.adapter(NotificationDetails::class.java, emptySet(), "details")

    override fun toString(): String = buildString(48) { append("GeneratedJsonAdapter(").append("NotificationsData.Notification").append(')') }

    /**
     * Keys may come in any order, e.g. {"id":5,"createdAt":10,...} fills index 1 and then 0, and a
     * repeated key keeps its last value. Every field starts null, so a required field still null
     * after the loop means its key never appeared.
     */
    override fun fromJson(reader: JsonReader): Notification {
        var createdAt: Long? = null
        var id: Long? = null
        var message: String? = null
        var notificationStatus: NotificationsApiStatus? = null
        var notificationSubType: String? = null
        var notificationType: String? = null
        var subject: String? = null
        var tabType: String? = null
        var title: String? = null
        var triggeredBy: ByteString? = null
        var version: Int? = null
        var details: NotificationDetails? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Required fields throw unexpectedNull on an explicit JSON null, while the nullable
            // fields simply store it.
            when (reader.selectName(options)) {
                0 -> createdAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt", "createdAt", reader)
                1 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                2 -> message = nullableStringAdapter.fromJson(reader)
                3 -> notificationStatus = notificationsApiStatusAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("notificationStatus", "notificationStatus", reader)
                4 -> notificationSubType = nullableStringAdapter.fromJson(reader)
                5 -> notificationType = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("notificationType", "notificationType", reader)
                6 -> subject = nullableStringAdapter.fromJson(reader)
                7 -> tabType = nullableStringAdapter.fromJson(reader)
                8 -> title = nullableStringAdapter.fromJson(reader)
                9 -> triggeredBy = byteStringAtRawJsonAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("triggeredBy", "triggeredBy", reader)
                10 -> version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader)
                11 -> details = nullableNotificationDetailsAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields that were never seen throw missingProperty, e.g. a payload without
        // "version" fails here even if every other key was read; message, notificationSubType,
        // subject, tabType, title and details stay null.
        return Notification(
            createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader),
            message = message,
            notificationStatus = notificationStatus ?: throw Util.missingProperty("notificationStatus", "notificationStatus", reader),
            notificationSubType = notificationSubType,
            notificationType = notificationType ?: throw Util.missingProperty("notificationType", "notificationType", reader),
            subject = subject,
            tabType = tabType,
            title = title,
            triggeredBy = triggeredBy ?: throw Util.missingProperty("triggeredBy", "triggeredBy", reader),
            version = version ?: throw Util.missingProperty("version", "version", reader),
            details = details
        )
    }

    /**
     * Writes every field in the order of the options table through the adapter fromJson used, so
     * nullable fields are passed as null and the writer's null setting decides whether they
     * appear.
     */
    override fun toJson(writer: JsonWriter, value_: Notification?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("createdAt")
        longAdapter.toJson(writer, value_.createdAt)
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("notificationStatus")
        notificationsApiStatusAdapter.toJson(writer, value_.notificationStatus)
        writer.name("notificationSubType")
        nullableStringAdapter.toJson(writer, value_.notificationSubType)
        writer.name("notificationType")
        stringAdapter.toJson(writer, value_.notificationType)
        writer.name("subject")
        nullableStringAdapter.toJson(writer, value_.subject)
        writer.name("tabType")
        nullableStringAdapter.toJson(writer, value_.tabType)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("triggeredBy")
        byteStringAtRawJsonAdapter.toJson(writer, value_.triggeredBy)
        writer.name("version")
        intAdapter.toJson(writer, value_.version)
        writer.name("details")
        nullableNotificationDetailsAdapter.toJson(writer, value_.details)
        writer.endObject()
    }
}
