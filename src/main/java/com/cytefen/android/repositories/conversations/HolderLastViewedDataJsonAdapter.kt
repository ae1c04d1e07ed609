/*
 * Converts HolderLastViewedData to and from a JSON object that has one required number,
 * "lastViewedTimestamp". Reading collects that number into a nullable local and builds the value
 * only after the object closes, while writing emits that single name.
 */
package com.cytefen.android.repositories.conversations

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HolderLastViewedDataJsonAdapter(moshi: Moshi) : JsonAdapter<HolderLastViewedData>() {
    /**
     * selectName returns 0 for "lastViewedTimestamp" and -1 for any other name, and fromJson
     * branches on those indices.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("lastViewedTimestamp")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "lastViewedTimestamp")

    override fun toString(): String = "GeneratedJsonAdapter(" + "HolderLastViewedData" + ")"

    override fun fromJson(reader: JsonReader): HolderLastViewedData {
        reader.beginObject()
        var lastViewedTimestamp: Long? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once instead of leaving the local unset.
                0 ->
                    lastViewedTimestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastViewedTimestamp", "lastViewedTimestamp", reader)
                -1 -> {
                    // Unknown names are skipped together with their values, so extra fields in the
                    // input do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the key never appeared, the local is still null and missingProperty is thrown: {}
        // fails, while {"lastViewedTimestamp":5} yields 5.
        return HolderLastViewedData(
                lastViewedTimestamp = lastViewedTimestamp ?: throw Util.missingProperty("lastViewedTimestamp", "lastViewedTimestamp",
                        reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: HolderLastViewedData?) {
        // Null values are rejected here, so a nullable slot needs nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lastViewedTimestamp")
        longAdapter.toJson(writer, value.lastViewedTimestamp)
        writer.endObject()
    }
}
