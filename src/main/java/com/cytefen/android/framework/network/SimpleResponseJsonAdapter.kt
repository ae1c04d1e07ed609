/*
 * Converts JSON objects to and from SimpleResponse using Moshi. Per-field adapters are built once
 * from the Moshi instance in the constructor. fromJson walks the object's keys, matches each
 * against the options list and hands its value to the matching adapter. toJson writes both fields
 * in a fixed order.
 */
package com.cytefen.android.framework.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * @see com.cytefen.android.framework.network.SimpleResponse
 */
class SimpleResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SimpleResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("message", "resultCode")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "message")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "resultCode")

    override fun fromJson(reader: JsonReader): SimpleResponse {
        var message: String? = null
        var resultCode: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options (0 for "message", 1 for "resultCode"),
            // or -1 for any other key; that key's name and value are skipped, so unknown fields
            // are ignored.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> message = nullableStringAdapter.fromJson(reader)
                // An explicit JSON null for resultCode fails here, while a missing key fails after
                // the loop; if a key repeats, the last value wins.
                1 -> resultCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resultCode", "resultCode", reader)
            }
        }
        reader.endObject()
        // resultCode is required, while message stays null when it is absent or null in the JSON.
        return SimpleResponse(
            message = message,
            resultCode = resultCode ?: throw Util.missingProperty("resultCode", "resultCode", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SimpleResponse?) {
        if (value == null) {
            // A null value is rejected outright; callers must wrap the adapter with nullSafe() to
            // write nulls.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.name("resultCode")
        intAdapter.toJson(writer, value.resultCode)
        writer.endObject()
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("SimpleResponse").append(')')
    }
}
