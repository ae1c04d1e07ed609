/*
 * Reads and writes AccessRequestData as a JSON object with three string fields. fromJson collects
 * each field into a nullable local, in whatever order the keys arrive, and builds the object only
 * after the closing brace. A key that never appears fails with missingProperty, while an explicit
 * JSON null fails at once with unexpectedNull. toJson always writes the three fields in a fixed
 * order.
 */
package com.cytefen.android.repositories.accessrequest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class AccessRequestDataJsonAdapter(moshi: Moshi) : JsonAdapter<AccessRequestData>() {
    /**
     * The position of each name here is the index that selectName returns, which the when branches
     * 0, 1 and 2 depend on. Reordering the names means reordering those branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("requestingUserId", "access", "action")

    /**
     * A single String adapter serves all three fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "requestingUserId")

    override fun toString(): String = StringBuilder(39).append("GeneratedJsonAdapter(")
            .append("AccessRequestData").append(')').toString()

    override fun fromJson(reader: JsonReader): AccessRequestData {
        var requestingUserId: String? = null
        var access: String? = null
        var action: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one; for example, two
            // "access" keys keep the second.
            when (reader.selectName(options)) {
                0 -> requestingUserId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("requestingUserId", "requestingUserId", reader)
                1 -> access = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("access",
                        "access", reader)
                2 -> action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action",
                        "action", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are consumed together with their values, even nested objects,
                    // so extra server fields do not break parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AccessRequestData(
                requestingUserId = requestingUserId ?: throw Util.missingProperty("requestingUserId",
                        "requestingUserId", reader),
                access = access ?: throw Util.missingProperty("access", "access", reader),
                action = action ?: throw Util.missingProperty("action", "action", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: AccessRequestData?) {
        // Refuses a null value instead of writing JSON null. Callers that need null must use the
        // nullSafe() wrapper.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("requestingUserId")
        stringAdapter.toJson(writer, value.requestingUserId)
        writer.name("access")
        stringAdapter.toJson(writer, value.access)
        writer.name("action")
        stringAdapter.toJson(writer, value.action)
        writer.endObject()
    }
}
