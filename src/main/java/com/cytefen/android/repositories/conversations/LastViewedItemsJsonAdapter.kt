/*
 * Reads and writes LastViewedItems as a JSON object. Its "allViewedTimestamp" number is required
 * and its "lastViewedByAnchor" object is optional. The map goes through a Moshi adapter for
 * Map<String, HolderLastViewedData>, and that adapter relies on HolderLastViewedData's adapter for
 * each entry. Unlike the timestamp, the map may be absent or null and then stays null in the
 * result.
 */
package com.cytefen.android.repositories.conversations

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LastViewedItemsJsonAdapter(moshi: Moshi) : JsonAdapter<LastViewedItems>() {
    /**
     * Index 0 is "allViewedTimestamp" and index 1 is "lastViewedByAnchor", matching the branches
     * in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("allViewedTimestamp", "lastViewedByAnchor")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "allViewedTimestamp")

    /**
     * The parameterized type asks Moshi for a map adapter with string keys and
     * HolderLastViewedData values.
     */
    private val nullableMapOfStringHolderLastViewedDataAdapter: JsonAdapter<Map<String, HolderLastViewedData>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, HolderLastViewedData::class.java),
                    emptySet(), "unreadItems")

    override fun toString(): String = "GeneratedJsonAdapter(" + "LastViewedItems" + ")"

    override fun fromJson(reader: JsonReader): LastViewedItems {
        reader.beginObject()
        var allViewedTimestamp: Long? = null
        var unreadItems: Map<String, HolderLastViewedData>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    allViewedTimestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("allViewedTimestamp",
                            "allViewedTimestamp", reader)
                // There is no null check here, so a JSON null leaves unreadItems null, just as a
                // missing key does.
                1 ->
                    unreadItems = nullableMapOfStringHolderLastViewedDataAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    // Unknown keys are skipped with their values.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LastViewedItems(
                allViewedTimestamp = allViewedTimestamp ?: throw Util.missingProperty("allViewedTimestamp", "allViewedTimestamp",
                        reader),
                unreadItems = unreadItems
        )
    }

    override fun toJson(writer: JsonWriter, value: LastViewedItems?) {
        // Null is rejected; writing null requires nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("allViewedTimestamp")
        longAdapter.toJson(writer, value.allViewedTimestamp)
        writer.name("lastViewedByAnchor")
        // The map adapter receives unreadItems as is, including when it is null.
        nullableMapOfStringHolderLastViewedDataAdapter.toJson(writer, value.unreadItems)
        writer.endObject()
    }
}
