/*
 * Converts WorkAppData.PostActionMessage to and from a JSON object with a single required string
 * key, content. fromJson skips unknown keys and fails unless content is present and non-null, and
 * toJson writes that one key.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WorkAppData_PostActionMessageJsonAdapter(moshi: Moshi) :
        JsonAdapter<WorkAppData.PostActionMessage>() {
    private val options: JsonReader.Options = JsonReader.Options.of("content")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "content")

    /**
     * The capacity of 51 matches the result: 21 characters of prefix, 29 of type name and the
     * closing parenthesis.
     */
    override fun toString(): String = StringBuilder(51)
            .append("GeneratedJsonAdapter(").append("WorkAppData.PostActionMessage")
            .append(')').toString()

    override fun fromJson(reader: JsonReader): WorkAppData.PostActionMessage {
        var content: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for content throws through Util.unexpectedNull instead of being
                // stored.
                0 -> content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
                        "content", reader)
            }
        }
        reader.endObject()
        // If the object closed without a content key, the local is still null and
        // Util.missingProperty reports it as a missing property.
        return WorkAppData.PostActionMessage(
                content = content ?: throw Util.missingProperty("content", "content",
                        reader))
    }

    override fun toJson(writer: JsonWriter, value_: WorkAppData.PostActionMessage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content")
        stringAdapter.toJson(writer, value_.content)
        writer.endObject()
    }
}
