/*
 * Converts between a JSON object and SearchData.Result with Moshi, in both directions. fromJson
 * reads keys in any order, matches each against the options table by index, and holds each value
 * in a local nullable variable before building the result. The fields text, objectType and
 * objectId must be present and non-null; the other six may be absent or null. toJson writes all
 * nine names in a fixed order. Both directions use the two string adapters taken from the Moshi
 * instance at construction.
 */
package com.cytefen.android.repositories.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SearchData_ResultJsonAdapter(moshi: Moshi) : JsonAdapter<SearchData.Result>() {
    /**
     * The position of each name here is the index selectName returns, from 0 for "text" to 8 for
     * "proofId", so reordering this list means reordering the when branches in fromJson to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("text", "objectType", "objectId",
        "parentObjectType", "parentObjectId", "parentObjectName", "attachmentType", "mimeType", "proofId")

    /**
     * One non-null adapter serves all three required fields, even though it is created with the
     * name "text".
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "text")

    /**
     * Serves the six optional fields, where a JSON null becomes a Kotlin null instead of an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "parentObjectType")

    /**
     * 39 is the exact length of "GeneratedJsonAdapter(SearchData.Result)": 21 + 17 + 1 characters.
     */
    override fun toString(): String = buildString(39) { append("GeneratedJsonAdapter(").append("SearchData.Result").append(')') }

    override fun fromJson(reader: JsonReader): SearchData.Result {
        // Every field starts as null so that, after the loop, a key that never appeared can be
        // told apart from one that was read.
        var text: String? = null
        var objectType: String? = null
        var objectId: String? = null
        var parentObjectType: String? = null
        var parentObjectId: String? = null
        var parentObjectName: String? = null
        var attachmentType: String? = null
        var mimeType: String? = null
        var proofId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required key fails here at once with unexpectedNull;
                // a key that is missing altogether fails later with missingProperty.
                0 -> text = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("text", "text", reader)
                1 -> objectType = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("objectType", "objectType", reader)
                2 -> objectId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("objectId", "objectId", reader)
                // If a key appears twice, the later value overwrites the earlier one.
                3 -> parentObjectType = nullableStringAdapter.fromJson(reader)
                4 -> parentObjectId = nullableStringAdapter.fromJson(reader)
                5 -> parentObjectName = nullableStringAdapter.fromJson(reader)
                6 -> attachmentType = nullableStringAdapter.fromJson(reader)
                7 -> mimeType = nullableStringAdapter.fromJson(reader)
                8 -> proofId = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // An unknown key needs both its name and its value consumed so the reader
                    // stays aligned; for {"text":"a","score":3}, "score" and 3 are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, an object holding only "text" and "objectId" fails here on objectType.
        return SearchData.Result(
            text = text ?: throw Util.missingProperty("text", "text", reader),
            objectType = objectType ?: throw Util.missingProperty("objectType", "objectType", reader),
            objectId = objectId ?: throw Util.missingProperty("objectId", "objectId", reader),
            parentObjectType = parentObjectType,
            parentObjectId = parentObjectId,
            parentObjectName = parentObjectName,
            attachmentType = attachmentType,
            mimeType = mimeType,
            proofId = proofId
        )
    }

    override fun toJson(writer: JsonWriter, value_: SearchData.Result?) {
        // This adapter rejects a null root value, so callers that need null must wrap it with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        stringAdapter.toJson(writer, value_.text)
        writer.name("objectType")
        stringAdapter.toJson(writer, value_.objectType)
        writer.name("objectId")
        stringAdapter.toJson(writer, value_.objectId)
        // Optional fields are written even when null; whether the name then appears in the output
        // depends on the writer's serializeNulls setting.
        writer.name("parentObjectType")
        nullableStringAdapter.toJson(writer, value_.parentObjectType)
        writer.name("parentObjectId")
        nullableStringAdapter.toJson(writer, value_.parentObjectId)
        writer.name("parentObjectName")
        nullableStringAdapter.toJson(writer, value_.parentObjectName)
        writer.name("attachmentType")
        nullableStringAdapter.toJson(writer, value_.attachmentType)
        writer.name("mimeType")
        nullableStringAdapter.toJson(writer, value_.mimeType)
        writer.name("proofId")
        nullableStringAdapter.toJson(writer, value_.proofId)
        writer.endObject()
    }
}
