/*
 * Reads and writes one error detail as a JSON object whose only known key is "code". Other keys
 * are skipped, so {"code":"X","extra":1} yields a detail with code "X". A missing code or a null
 * code throws, and toJson refuses a null value.
 */
package com.cytefen.android.repositories.accessrequest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class AccessRequestNotificationErrorDetailsJsonAdapter(moshi: Moshi) :
        JsonAdapter<AccessRequestNotificationErrorDetails>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "code")

    override fun toString(): String = StringBuilder(59).append("GeneratedJsonAdapter(")
            .append("AccessRequestNotificationErrorDetails").append(')').toString()

    override fun fromJson(reader: JsonReader): AccessRequestNotificationErrorDetails {
        var code: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for code fails here, before the missing-key check runs at the end.
                0 -> code = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("code", "code", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AccessRequestNotificationErrorDetails(
                code = code ?: throw Util.missingProperty("code", "code", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: AccessRequestNotificationErrorDetails?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.endObject()
    }
}
