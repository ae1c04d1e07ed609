/*
 * Converts HomeRenameData to and from a JSON object whose only key is name, skipping any other
 * keys when reading.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * A [JsonAdapter] for [HomeRenameData].
 */
class HomeRenameDataJsonAdapter(moshi: Moshi) : JsonAdapter<HomeRenameData>() {
    val options: JsonReader.Options = JsonReader.Options.of("name")

    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet<Annotation>(), "name")

    /**
     * 36 is the exact length: 21 prefix characters, 14 for HomeRenameData and one parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("HomeRenameData").append(')')
    }

    override fun fromJson(reader: JsonReader): HomeRenameData {
        // No mask is kept because this adapter supplies no default for name, so a missing or null
        // name fails instead.
        var name: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // JSON null for name throws unexpectedNull at once.
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent name key throws missingProperty after the object has been fully read.
        return HomeRenameData(
            name = name ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    /**
     * Throws on a null value; otherwise writes a single name field.
     */
    override fun toJson(writer: JsonWriter, value: HomeRenameData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }
}
