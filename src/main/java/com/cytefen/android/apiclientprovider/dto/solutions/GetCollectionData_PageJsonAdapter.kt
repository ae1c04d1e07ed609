/*
 * Converts GetCollectionData.Page to and from a JSON object in which only id and name are
 * required. type, url and maskedObjectId may be JSON null or absent, and then stay null. Required
 * fields are checked twice: once for an explicit null inside the loop, and once for absence after
 * the object closes. Optional fields are stored exactly as read.
 */
package com.cytefen.android.apiclientprovider.dto.solutions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class GetCollectionData_PageJsonAdapter(moshi: Moshi) : JsonAdapter<GetCollectionData.Page>() {
    /**
     * Positions 2 to 4 are the optional keys, whose branches below store their value with no null
     * check.
     */
    private val options = JsonReader.Options.of("id", "name", "type", "url", "maskedObjectId")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "id")
    /**
     * Reads type and url; a JSON null yields null without error.
     */
    private val nullableStringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "permalink")
    /**
     * Boxed Long through javaObjectType, so a JSON null becomes a null maskedObjectId rather than
     * an error.
     */
    private val nullableLongAdapter = moshi.adapter<Long>(Long::class.javaObjectType, emptySet(), "maskedObjectId")

    override fun toString() = "GeneratedJsonAdapter(${"GetCollectionData.Page"})"

    override fun fromJson(reader: JsonReader): GetCollectionData.Page {
        var id: String? = null
        var name: String? = null
        var type: String? = null
        var url: String? = null
        var maskedObjectId: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                // A later duplicate replaces an earlier value, including a string replaced by
                // null.
                2 -> type = nullableStringAdapter.fromJson(reader)
                3 -> url = nullableStringAdapter.fromJson(reader)
                4 -> maskedObjectId = nullableLongAdapter.fromJson(reader)
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"id":"p","name":"Home"} gives a Page with type, url and maskedObjectId all
        // null.
        return GetCollectionData.Page(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                type = type,
                url = url,
                maskedObjectId = maskedObjectId
        )
    }

    override fun toJson(writer: JsonWriter, value_: GetCollectionData.Page?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to " +
                    "write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("type")
        // A null type or url goes through the writer's nullValue, so whether the key appears
        // depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("maskedObjectId")
        nullableLongAdapter.toJson(writer, value_.maskedObjectId)
        writer.endObject()
    }
}
