/*
 * Maps an error payload with a reason, a message and a list of details to and from JSON. fromJson
 * gathers the three keys in any order, skips unknown keys and checks for missing ones only after
 * the object closes. A JSON null for any key throws unexpectedNull, and an absent key throws
 * missingProperty. Each element of the details array is handled by whatever adapter Moshi supplies
 * for AccessRequestNotificationErrorDetails.
 */
package com.cytefen.android.repositories.accessrequest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class AccessRequestNotificationErrorDataJsonAdapter(moshi: Moshi) :
        JsonAdapter<AccessRequestNotificationErrorData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("reason", "message", "details")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "reason")

    /**
     * Built from a List type parameterized with the details class, so Moshi supplies an adapter
     * for the whole array. An empty array [] parses to an empty list, while null throws.
     */
    private val listOfAccessRequestNotificationErrorDetailsAdapter: JsonAdapter<List<AccessRequestNotificationErrorDetails>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            AccessRequestNotificationErrorDetails::class.java), emptySet(), "details")

    override fun toString(): String = StringBuilder(56).append("GeneratedJsonAdapter(")
            .append("AccessRequestNotificationErrorData").append(')')
            .toString()

    override fun fromJson(reader: JsonReader): AccessRequestNotificationErrorData {
        var reason: String? = null
        var message: String? = null
        var details: List<AccessRequestNotificationErrorDetails>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // The selectName indices 0, 1 and 2 follow the order of the names in options.
            when (reader.selectName(options)) {
                0 -> reason = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reason",
                        "reason", reader)
                1 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                        "message", reader)
                2 -> details = listOfAccessRequestNotificationErrorDetailsAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("details", "details", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AccessRequestNotificationErrorData(
                reason = reason ?: throw Util.missingProperty("reason", "reason", reader),
                message = message ?: throw Util.missingProperty("message", "message", reader),
                details = details ?: throw Util.missingProperty("details", "details", reader)
        )
    }

    /**
     * Writes reason, message and details in that order. A null value throws unless the adapter is
     * wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: AccessRequestNotificationErrorData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("reason")
        stringAdapter.toJson(writer, value.reason)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("details")
        listOfAccessRequestNotificationErrorDetailsAdapter.toJson(writer, value.details)
        writer.endObject()
    }
}
