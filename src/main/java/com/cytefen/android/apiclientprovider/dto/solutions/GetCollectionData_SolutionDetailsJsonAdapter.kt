/*
 * Converts GetCollectionData.SolutionDetails to and from a JSON object with a numeric id and a
 * string name, both required. Reading matches keys in any order, skips unknown ones and builds the
 * instance only after the object ends. Writing emits id and then name.
 */
package com.cytefen.android.apiclientprovider.dto.solutions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class GetCollectionData_SolutionDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<GetCollectionData.SolutionDetails>() {
    private val options = JsonReader.Options.of("id", "name")

    /**
     * Primitive long type for id; the local id in fromJson is a nullable Long only to record
     * whether the key appeared.
     */
    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(), "id")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "name")

    override fun toString() = "GeneratedJsonAdapter(${"GetCollectionData.SolutionDetails"})"

    override fun fromJson(reader: JsonReader): GetCollectionData.SolutionDetails {
        var id: Long? = null
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Example: {"name":"Ops","id":7} reads name first and then id 7, giving
                // SolutionDetails(7, "Ops"); key order does not matter.
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absence of either key is detected only here, after endObject, and raises missingProperty
        // naming that key.
        return GetCollectionData.SolutionDetails(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GetCollectionData.SolutionDetails?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to " +
                    "write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        // The id is written through the long adapter and name through the string adapter, in the
        // same order as options.
        longAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
