/*
 * Converts between JSON objects and CreatedBy values. fromJson reads the "email" and "name" keys
 * in any order and skips any other key; toJson writes both keys back. email is required and throws
 * when null or absent, while name may be null or missing.
 */
package com.cytefen.android.apiclientprovider.dto.attachments

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class CreatedByJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CreatedBy>() {
    /**
     * Index 0 is email and index 1 is name, which matches the numbered when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("email", "name")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "email",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "name",
    )

    /**
     * 31 is the exact length: 21 characters for "GeneratedJsonAdapter(", 9 for "CreatedBy" and 1
     * for ")".
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("CreatedBy").append(')') }

    override fun fromJson(reader: JsonReader): CreatedBy {
        var email: String? = null
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    email = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("email", "email", reader)
                }

                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent email key throws here, after the object is closed; if a key repeats, its last
        // value is the one kept.
        return CreatedBy(
            email = email ?: throw Util.missingProperty("email", "email", reader),
            name = name,
        )
    }

    override fun toJson(writer: JsonWriter, value_: CreatedBy?) {
        if (value_ == null) {
            // A null CreatedBy is refused rather than written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
