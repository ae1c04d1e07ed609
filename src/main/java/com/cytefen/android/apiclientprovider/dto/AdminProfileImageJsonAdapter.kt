/*
 * Reads and writes AdminProfileImage as a JSON object with the keys id, sz and ps, none of them
 * required. fromJson accepts the keys in any order, skips unknown ones and leaves absent ones
 * null; toJson writes the three keys in a fixed order. Admin.adminProfileImage uses this to parse
 * an Admin's profileImage string.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AdminProfileImageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdminProfileImage>() {
    /**
     * sz is the JSON key for the size property, and the index order must match the when branches
     * in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "sz", "ps")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "id")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "size")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "ps")

    /**
     * The capacity 39 is the built text's length: 21 + 17 + 1.
     */
    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("AdminProfileImage").append(')')
        }

    override fun fromJson(reader: JsonReader): AdminProfileImage {
        reader.beginObject()
        var id: String? = null
        var size: Int? = null
        var ps: Long? = null
        while (reader.hasNext()) {
            // Example: {"id":"x","sz":2} yields id "x", size 2 and ps null.
            when (reader.selectName(options)) {
                0 -> id = nullableStringAdapter.fromJson(reader)

                1 -> size = nullableIntAdapter.fromJson(reader)

                2 -> ps = nullableLongAdapter.fromJson(reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AdminProfileImage(
                id = id,
                size = size,
                ps = ps
        )
    }

    /**
     * A null value is rejected here, so writing a JSON null needs this adapter wrapped with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: AdminProfileImage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        }
            writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("sz")
        nullableIntAdapter.toJson(writer, value_.size)
        writer.name("ps")
        nullableLongAdapter.toJson(writer, value_.ps)
        writer.endObject()
    }
}
