/*
 * Reads and writes a WorkAppData.Metadata as a JSON object holding one required fields array. Each
 * array element is handed to the list adapter Moshi builds for MetadataField elements.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class WorkAppData_MetadataJsonAdapter(moshi: Moshi) : JsonAdapter<WorkAppData.Metadata>() {
    private val options: JsonReader.Options = JsonReader.Options.of("fields")

    /**
     * The parameterized List<MetadataField> type makes Moshi build a list adapter that delegates
     * each element to the MetadataField adapter.
     */
    private val listOfMetadataFieldAdapter: JsonAdapter<List<WorkAppData.MetadataField>> =
        moshi.adapter(
            Types.newParameterizedType(MutableList::class.java, WorkAppData.MetadataField::class.java),
            emptySet(), "fields"
        )

    override fun fromJson(reader: JsonReader): WorkAppData.Metadata? {
        var fields: List<WorkAppData.MetadataField>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An empty array is accepted and yields an empty list; only null or absence is
                // rejected.
                0 -> fields = listOfMetadataFieldAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("fields", "fields", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The list is passed to the constructor as the list adapter returned it.
        return WorkAppData.Metadata(fields ?: throw Util.missingProperty("fields", "fields", reader))
    }

    override fun toJson(writer: JsonWriter, value_: WorkAppData.Metadata?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fields")
        listOfMetadataFieldAdapter.toJson(writer, value_.fields)
        writer.endObject()
    }

    /**
     * 42 is 21 for the prefix, plus 20 for "WorkAppData.Metadata", plus 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("WorkAppData.Metadata").append(')')
    }
}
