/*
 * Maps HomeDuplicateSheetData to and from a JSON object holding "name" and "fromId". fromJson
 * collects both fields in nullable locals while scanning keys, skips unrecognised ones, and checks
 * for absent fields only after the object closes. toJson writes name first, then fromId.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HomeDuplicateSheetDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<HomeDuplicateSheetData>() {
    override fun toString() = "GeneratedJsonAdapter(HomeDuplicateSheetData)"

    /**
     * Indices 0 and 1 returned by selectName follow this order: "name" first, then "fromId".
     */
    private val options = JsonReader.Options.of("name", "fromId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "fromId")

    override fun fromJson(jsonReader: JsonReader): HomeDuplicateSheetData {
        jsonReader.beginObject()
        var name: String? = null
        var fromId: Long? = null

        // For input {"name":"x"}, fromId is still null after the loop, so this throws for
        // "fromId".
        fun <T : Any> missingProperty(value: T?, field: String): T = value ?: throw Util.missingProperty(field, field, jsonReader)
        // Used while reading, so {"fromId":null} fails as soon as that value is read.
        fun <T : Any> unexpectedNull(value: T?, field: String): T = value ?: throw Util.unexpectedNull(field, field, jsonReader)

        reading@ while (jsonReader.hasNext()) {
            when (jsonReader.selectName(options)) {
                -1 -> {
                    // Both the name and its value must be skipped to keep the reader aligned on
                    // the next key.
                    jsonReader.skipName()
                    jsonReader.skipValue()
                    continue@reading
                }
                0 -> name = unexpectedNull(stringAdapter.fromJson(jsonReader), "name")
                1 -> fromId = unexpectedNull(longAdapter.fromJson(jsonReader), "fromId")
            }
        }
        // Must come before the construction below so the reader is left past the closing brace.
        jsonReader.endObject()

        return HomeDuplicateSheetData(
            name = missingProperty(name, "name"),
            fromId = missingProperty(fromId, "fromId")
        )
    }

    override fun toJson(jsonWriter: JsonWriter, value_: HomeDuplicateSheetData?) {
        // Callers that need to write nulls must use the nullSafe wrapper.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        jsonWriter.beginObject()

        jsonWriter.name("name")
        stringAdapter.toJson(jsonWriter, value_.name)

        jsonWriter.name("fromId")
        longAdapter.toJson(jsonWriter, value_.fromId)

        jsonWriter.endObject()
    }
}
