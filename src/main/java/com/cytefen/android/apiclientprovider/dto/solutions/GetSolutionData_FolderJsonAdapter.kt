/*
 * Converts between a JSON object and GetSolutionData.Folder, the element type of the parent's
 * folders list. Its key table, field types and checks match the dashboard adapter: id is a long,
 * name and permalink are strings, and all three are required and non-null. Values are gathered in
 * locals, and the object is built only after the whole JSON object has been read. toJson writes
 * the three keys in table order.
 */
package com.cytefen.android.apiclientprovider.dto.solutions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class GetSolutionData_FolderJsonAdapter(moshi: Moshi) : JsonAdapter<GetSolutionData.Folder>() {
    /**
     * This order fixes the indexes 0 to 2 used in fromJson.
     */
    private val options = JsonReader.Options.of("id", "name", "permalink")

    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(), "id")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "name")

    override fun toString() = "GeneratedJsonAdapter(${"GetSolutionData.Folder"})"

    /**
     * Example: {"id":3,"name":"f","permalink":"p","extra":1} yields a Folder with id 3, name f and
     * permalink p, and the extra key is skipped. Dropping permalink from the same input instead
     * raises a missing-property error.
     */
    override fun fromJson(reader: JsonReader): GetSolutionData.Folder {
        var id: Long? = null
        var name: String? = null
        var permalink: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                2 -> permalink = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "permalink", "permalink", reader)
                -1 -> { // Unknown name, skip it.
                    // The name must be skipped before the value because selectName leaves an
                    // unmatched name unconsumed.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetSolutionData.Folder(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name",
                        reader),
                permalink = permalink ?: throw Util.missingProperty("permalink",
                        "permalink", reader)
        )
    }

    /**
     * A null value throws, and all three keys are always written.
     */
    override fun toJson(writer: JsonWriter, value_: GetSolutionData.Folder?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to " +
                    "write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("permalink")
        stringAdapter.toJson(writer, value_.permalink)
        writer.endObject()
    }
}
