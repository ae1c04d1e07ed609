/*
 * Converts a MobileViewSettings value to and from a JSON object whose only recognized key is
 * viewColumns, which holds a nullable list of nullable longs. In both directions the list itself
 * is handled by a list adapter that Moshi builds once, in the constructor.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class WorkAppData_MobileViewSettingsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WorkAppData.MobileViewSettings>() {
    private val options: JsonReader.Options = JsonReader.Options.of("viewColumns")

    /**
     * The adapter is resolved once per instance for the parameterized List<Long> type. The last
     * argument only labels the field in lookup errors and is not a JSON key.
     */
    private val nullableListOfNullableLongAdapter: JsonAdapter<List<Long?>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Long::class.javaObjectType),
            emptySet(), "viewColumns")

    override fun toString(): String = buildString(52) {
            append("GeneratedJsonAdapter(").append("WorkAppData.MobileViewSettings").append(')') }

    override fun fromJson(reader: JsonReader): WorkAppData.MobileViewSettings {
        // This stays null when the key is absent or its value is JSON null. If the key repeats,
        // the last value wins.
        var viewColumns: List<Long?>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> viewColumns = nullableListOfNullableLongAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return WorkAppData.MobileViewSettings(
            viewColumns = viewColumns,
        )
    }

    override fun toJson(writer: JsonWriter, value_: WorkAppData.MobileViewSettings?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in " + ".nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("viewColumns")
        nullableListOfNullableLongAdapter.toJson(writer, value_.viewColumns)
        writer.endObject()
    }
}
