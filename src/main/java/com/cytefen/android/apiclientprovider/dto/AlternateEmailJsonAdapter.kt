/*
 * Reads and writes AlternateEmail as a JSON object whose keys email and confirmed are both
 * required. fromJson fails on a JSON null for either key, and after the object ends it fails on
 * any key that never appeared; unknown keys are skipped.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AlternateEmailJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AlternateEmail>() {
    private val options: JsonReader.Options = JsonReader.Options.of("email", "confirmed")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "email")

    /**
     * The primitive boolean adapter suits the non-null confirmed field, and the !! holds because
     * Boolean has a primitive type.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!,
            emptySet(), "confirmed")

    /**
     * The capacity 36 is 21 + 14 + 1, the built text's length.
     */
    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("AlternateEmail").append(')')
        }

    override fun fromJson(reader: JsonReader): AlternateEmail {
        reader.beginObject()
        var email: String? = null
        var confirmed: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws a JsonDataException at once instead of being stored, so
                // a null never reaches the constructor.
                0 -> email = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("email", "email", reader)

                1 -> confirmed = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("confirmed", "confirmed", reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are caught here, after endObject: {"email":"x"} on its own passes the loop
        // but throws a missing-property error for confirmed.
        return AlternateEmail(
                email = email ?: throw Util.missingProperty("email", "email", reader),
                confirmed = confirmed ?: throw Util.missingProperty("confirmed", "confirmed", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AlternateEmail?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        }
            writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("confirmed")
        booleanAdapter.toJson(writer, value_.confirmed)
        writer.endObject()
    }
}
