/*
 * Converts between a JSON object and NotificationsStatusData with Moshi, mapping the JSON key
 * "data" to the notifications property and "moreAvailable" to moreAvailable. fromJson reads the
 * keys in any order, skips unknown ones, and throws if either known key is absent or explicitly
 * null. toJson always writes both keys, in a fixed order. The list elements and the boolean go
 * through adapters taken from the Moshi instance at construction.
 */
package com.cytefen.android.repositories.notifications

import com.cytefen.android.repositories.notifications.NotificationsStatusData.Notification
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class NotificationsStatusDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NotificationsStatusData>() {
    /**
     * Index order here must match the when branches in fromJson: selectName returns 0 for "data",
     * 1 for "moreAvailable" and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "moreAvailable")

    private val listOfNotificationAdapter: JsonAdapter<List<Notification>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Notification::class.java),
        emptySet(), "notifications")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "moreAvailable")

    /**
     * Capacity 45 is the exact length of "GeneratedJsonAdapter(NotificationsStatusData)": 21 for
     * the prefix, 23 for the name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("NotificationsStatusData").append(')') }

    override fun fromJson(reader: JsonReader): NotificationsStatusData {
        var nullableNotifications: List<Notification>? = null
        var nullableMoreAvailable: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    nullableNotifications = listOfNotificationAdapter.fromJson(reader)
                    // An explicit JSON null is rejected here, and a repeated key simply overwrites
                    // the earlier value.
                    if (nullableNotifications == null) {
                        throw Util.unexpectedNull("notifications", "data", reader)
                    }
                }
                1 -> {
                    nullableMoreAvailable = booleanAdapter.fromJson(reader)
                    if (nullableMoreAvailable == null) {
                        throw Util.unexpectedNull("moreAvailable", "moreAvailable", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, nested objects or arrays included, so
                    // the reader lands on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key never seen leaves its local at null, so the elvis throws missingProperty naming
        // both the property and the JSON key.
        return NotificationsStatusData(
            notifications = nullableNotifications ?: throw Util.missingProperty("notifications",
                "data", reader),
            moreAvailable = nullableMoreAvailable ?: throw Util.missingProperty("moreAvailable",
                "moreAvailable", reader)
        )
    }

    /**
     * The value must be non-null; callers wanting null output wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: NotificationsStatusData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfNotificationAdapter.toJson(writer, value_.notifications)
        writer.name("moreAvailable")
        booleanAdapter.toJson(writer, value_.moreAvailable)
        writer.endObject()
    }
}
