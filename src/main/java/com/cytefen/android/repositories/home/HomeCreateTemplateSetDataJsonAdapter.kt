/*
 * Reads and writes HomeCreateTemplateSetData as a JSON object whose only field is the numeric
 * "id". The number itself is handled by Moshi's Long adapter. Decoding walks every key, keeps the
 * value of "id" and skips all other keys. The object is built only after the closing brace has
 * been consumed.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [HomeCreateTemplateSetData] that throws on a missing or null "id".
 */
class HomeCreateTemplateSetDataJsonAdapter(moshi: Moshi) : JsonAdapter<HomeCreateTemplateSetData>() {
    /**
     * selectName returns 0 for "id" and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    override fun toString(): String = "GeneratedJsonAdapter(HomeCreateTemplateSetData)"

    override fun fromJson(reader: JsonReader): HomeCreateTemplateSetData {
        reader.beginObject()
        var idResult: Long? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null fails at once instead of counting as absent; if "id" appears twice,
                // the later value wins.
                0 -> idResult = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                -1 -> {
                    // Skipping both the name and its value leaves the reader at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object with no "id" key reaches this point with idResult null, and the throw below
        // reports it as a missing property.
        return HomeCreateTemplateSetData(
            id = idResult ?: throw Util.missingProperty("id", "id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: HomeCreateTemplateSetData?) {
        // Null values must be handled by a nullSafe wrapper; this adapter never writes JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.endObject()
    }
}
