/*
 * Reads and writes a WorkAppData.MetadataField as a JSON object with a nested configuration object
 * and a string id, both required. The configuration value goes through whatever adapter Moshi
 * supplies for MetadataConfiguration, and keys other than these two are skipped.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WorkAppData_MetadataFieldJsonAdapter(moshi: Moshi) : JsonAdapter<WorkAppData.MetadataField>() {
    private val options: JsonReader.Options = JsonReader.Options.of("configuration", "id")

    /**
     * The nested configuration object is parsed by the adapter Moshi returns for that type, so its
     * rules apply inside this one.
     */
    private val metadataConfigurationAdapter: JsonAdapter<WorkAppData.MetadataConfiguration> =
        moshi.adapter(WorkAppData.MetadataConfiguration::class.java, emptySet(), "configuration")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    override fun fromJson(reader: JsonReader): WorkAppData.MetadataField? {
        var configuration: WorkAppData.MetadataConfiguration? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Either key may come first; each is stored as it appears, and a null value for
                // either is rejected immediately.
                0 -> configuration = metadataConfigurationAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("configuration", "configuration", reader)
                1 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

            }
        }
        reader.endObject()
        // Both checks run only after the whole object is read, so a missing configuration is
        // reported before a missing id.
        return WorkAppData.MetadataField(
            configuration = configuration ?: throw Util.missingProperty("configuration", "configuration", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: WorkAppData.MetadataField?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("configuration")
        metadataConfigurationAdapter.toJson(writer, value_.configuration)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.endObject()
    }

    /**
     * 47 is 21 for the prefix, plus 25 for "WorkAppData.MetadataField", plus 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("WorkAppData.MetadataField").append(')')
    }
}
