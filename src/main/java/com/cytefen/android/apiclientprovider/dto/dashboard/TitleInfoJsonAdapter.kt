/*
 * Converts a TitleInfo to and from a JSON object with one required "type" field, whose value goes
 * through the Moshi adapter for DataType. fromJson matches each name against a prebuilt options
 * table, skips names it does not know and fails when type is null or never appears. toJson writes
 * that one field back.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * @see TitleInfo
 */
internal class TitleInfoJsonAdapter(moshi: Moshi) : JsonAdapter<TitleInfo>() {
    /**
     * Index 0 of this table is "type", so selectName returns 0 for that key and -1 for any other.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type")
    private val dataTypeAdapter: JsonAdapter<DataType> = moshi.adapter<DataType>(DataType::class.java,
        emptySet<Annotation>(), "type")

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("TitleInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): TitleInfo {
        var name: DataType? = null
        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null throws at once instead of leaving the variable unset; if "type"
                    // appears twice, the later value replaces the earlier one.
                    name = dataTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reaching here with name still null means the key was absent, which is reported as a
        // missing property.
        return TitleInfo(
            type = name ?: throw Util.missingProperty("type", "type", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TitleInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        dataTypeAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
