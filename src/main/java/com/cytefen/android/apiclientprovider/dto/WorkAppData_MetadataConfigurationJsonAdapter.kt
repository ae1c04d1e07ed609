/*
 * Reads and writes a WorkAppData.MetadataConfiguration as a JSON object whose one key, type, must
 * be a non-null string; unknown keys are skipped.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WorkAppData_MetadataConfigurationJsonAdapter(moshi: Moshi) : JsonAdapter<WorkAppData.MetadataConfiguration>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")

    override fun fromJson(reader: JsonReader): WorkAppData.MetadataConfiguration? {
        var type: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for type fails here, before the object is finished, while an absent
                // type fails only after endObject.
                0 -> type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

            }
        }
        reader.endObject()
        // With duplicate type keys, the last one read is used.
        return WorkAppData.MetadataConfiguration(type ?: throw Util.missingProperty("type", "type", reader))
    }

    override fun toJson(writer: JsonWriter, value_: WorkAppData.MetadataConfiguration?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }

    /**
     * 55 is 21 for the prefix, plus 33 for "WorkAppData.MetadataConfiguration", plus 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(55) {
        append("GeneratedJsonAdapter(").append("WorkAppData.MetadataConfiguration").append(')')
    }
}
