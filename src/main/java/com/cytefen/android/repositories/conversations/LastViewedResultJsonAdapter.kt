/*
 * Reads and writes LastViewedResult as a JSON object with two required keys,
 * "defaultAllViewedTimestamp" and "viewedData". The viewedData object is read through a Moshi map
 * adapter with string keys and LastViewedSheetData values. The result is built only after the
 * object closes, once both locals are known to be set. Unlike LastViewedItems, this map may not be
 * null or absent.
 */
package com.cytefen.android.repositories.conversations

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LastViewedResultJsonAdapter(moshi: Moshi) : JsonAdapter<LastViewedResult>() {
    /**
     * Index 0 is "defaultAllViewedTimestamp" and index 1 is "viewedData"; the branches in fromJson
     * depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("defaultAllViewedTimestamp", "viewedData")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "defaultAllViewedTimestamp")

    /**
     * This adapter is typed non-null because the read path below rejects null before assigning to
     * the field.
     */
    private val mapOfStringLastViewedSheetDataAdapter: JsonAdapter<Map<String, LastViewedSheetData>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, LastViewedSheetData::class.java),
                    emptySet(), "lastViewedData")

    override fun toString(): String = "GeneratedJsonAdapter(" + "LastViewedResult" + ")"

    override fun fromJson(reader: JsonReader): LastViewedResult {
        reader.beginObject()
        var defaultAllViewedTimestamp: Long? = null
        var lastViewedData: Map<String, LastViewedSheetData>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    defaultAllViewedTimestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("defaultAllViewedTimestamp",
                            "defaultAllViewedTimestamp", reader)
                // A JSON null for "viewedData" fails here with unexpectedNull, whereas the similar
                // map in LastViewedItems is allowed to be null.
                1 ->
                    lastViewedData = mapOfStringLastViewedSheetDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastViewedData",
                            "viewedData", reader)
                -1 -> {
                    reader.skipName()
                    // Unknown keys are skipped with their values.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both keys must be present. {"defaultAllViewedTimestamp":3,"viewedData":{}} yields an
        // empty map, while dropping either key throws missingProperty.
        return LastViewedResult(
                defaultAllViewedTimestamp = defaultAllViewedTimestamp ?: throw Util.missingProperty("defaultAllViewedTimestamp",
                        "defaultAllViewedTimestamp", reader),
                lastViewedData = lastViewedData ?: throw Util.missingProperty("lastViewedData", "viewedData", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: LastViewedResult?) {
        // Null is rejected; writing null requires nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("defaultAllViewedTimestamp")
        longAdapter.toJson(writer, value.defaultAllViewedTimestamp)
        writer.name("viewedData")
        // The field is written under its JSON name "viewedData" so that output can be read back by
        // fromJson.
        mapOfStringLastViewedSheetDataAdapter.toJson(writer, value.lastViewedData)
        writer.endObject()
    }
}
