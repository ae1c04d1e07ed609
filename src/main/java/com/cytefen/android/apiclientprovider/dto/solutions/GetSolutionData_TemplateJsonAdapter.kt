/*
 * Converts GetSolutionData.Template to and from a JSON object in which id, name and permalink must
 * all be present and non-null. Reading matches names against a fixed option list in any order and
 * discards unknown ones. Writing emits the three keys in the fixed order id, name, permalink.
 */
package com.cytefen.android.apiclientprovider.dto.solutions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class GetSolutionData_TemplateJsonAdapter(moshi: Moshi) : JsonAdapter<GetSolutionData.Template>() {
    private val options = JsonReader.Options.of("id", "name", "permalink")

    /**
     * Primitive long for id; the nullable local in fromJson is what lets absence be detected.
     */
    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(), "id")
    /**
     * Reused for permalink as well as name, so both are read as JSON strings that may not be null.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "name")

    override fun toString() = "GeneratedJsonAdapter(${"GetSolutionData.Template"})"

    override fun fromJson(reader: JsonReader): GetSolutionData.Template {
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
                // Example: {"permalink":null,"id":4,"name":"T"} fails on the permalink before id
                // and name are even read.
                2 -> permalink = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("permalink",
                        "permalink", reader)
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"id":4,"name":"T","permalink":"p","x":0} skips x and yields Template(4, "T",
        // "p"); drop permalink and this line throws missingProperty.
        return GetSolutionData.Template(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                permalink = permalink ?: throw Util.missingProperty("permalink", "permalink", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GetSolutionData.Template?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to " +
                    "write nullable values.")
        }
        // All three keys are written every time, in options order.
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
