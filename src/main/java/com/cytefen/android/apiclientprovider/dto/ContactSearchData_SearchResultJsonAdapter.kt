/*
 * Reads and writes ContactSearchData.SearchResult as a JSON object with the keys "type",
 * "objectId", "email", "name" and "imageId". fromJson loops over the object and sends each known
 * key, by its index in the options table, to the adapter for its type; it skips the rest. Every
 * field is nullable with no default, so a missing key just leaves null. toJson writes all five
 * keys in the same order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ContactSearchData_SearchResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContactSearchData.SearchResult>() {
    /**
     * Indices 0 to 4 follow this order and must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "objectId",
        "email", "name", "imageId")

    /**
     * Maps the "type" string onto a Type constant by its name, USER or GROUP.
     */
    private val nullableTypeAdapter: JsonAdapter<ContactSearchData.Type?> =
        moshi.adapter(ContactSearchData.Type::class.java, emptySet(), "type")

    /**
     * Uses the boxed Long class so that a JSON null comes back as null rather than as a primitive.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "objectId")

    /**
     * Shared by email, name and imageId.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "email")

    public override fun toString(): String {
        return buildString(52) {
            append("GeneratedJsonAdapter(").append("ContactSearchData.SearchResult").append(')')
        }
    }

    public override fun fromJson(reader: JsonReader): ContactSearchData.SearchResult? {
        var type: ContactSearchData.Type? = null
        var objectId: Long? = null
        var email: String? = null
        var name: String? = null
        var imageId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value, so the last one read wins.
                0 -> type = nullableTypeAdapter.fromJson(reader)

                1 -> objectId = nullableLongAdapter.fromJson(reader)

                2 -> email = nullableStringAdapter.fromJson(reader)

                3 -> name = nullableStringAdapter.fromJson(reader)

                4 -> imageId = nullableStringAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ContactSearchData.SearchResult(
            type = type,
            objectId = objectId,
            email = email,
            name = name,
            imageId = imageId
        )
    }

    public override fun toJson(writer: JsonWriter, value_: ContactSearchData.SearchResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        nullableTypeAdapter.toJson(writer, value_.type)
        writer.name("objectId")
        nullableLongAdapter.toJson(writer, value_.objectId)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("imageId")
        nullableStringAdapter.toJson(writer, value_.imageId)
        writer.endObject()
    }
}
