/*
 * Converts WorkAppData.PostActionProperties to and from a JSON object with the optional keys
 * rowBehavior and message. The nested message object is read and written by the adapter that Moshi
 * supplies for PostActionMessage, and unknown keys are skipped.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class WorkAppData_PostActionPropertiesJsonAdapter(moshi: Moshi) :
        JsonAdapter<WorkAppData.PostActionProperties>() {
    private val options: JsonReader.Options = JsonReader.Options.of("rowBehavior", "message")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "rowBehavior")
    private val nullablePostActionMessageAdapter: JsonAdapter<WorkAppData.PostActionMessage?> =
            moshi.adapter(WorkAppData.PostActionMessage::class.java, emptySet(), "message")

    override fun toString(): String = StringBuilder(54)
            .append("GeneratedJsonAdapter(").append("WorkAppData.PostActionProperties")
            .append(')').toString()

    override fun fromJson(reader: JsonReader): WorkAppData.PostActionProperties {
        // Both locals start null and go to the constructor unchanged, so an empty object gives a
        // PostActionProperties with rowBehavior and message both null.
        var rowBehavior: String? = null
        var message: WorkAppData.PostActionMessage? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> rowBehavior = nullableStringAdapter.fromJson(reader)
                1 -> message = nullablePostActionMessageAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return WorkAppData.PostActionProperties(
                rowBehavior = rowBehavior,
                message = message)
    }

    override fun toJson(writer: JsonWriter, value_: WorkAppData.PostActionProperties?) {
        // Null input throws, so writing a null value needs nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Both keys are always named, but whether a null value is actually emitted depends on the
        // writer's serializeNulls setting.
        writer.name("rowBehavior")
        nullableStringAdapter.toJson(writer, value_.rowBehavior)
        writer.name("message")
        nullablePostActionMessageAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
