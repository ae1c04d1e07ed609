/*
 * Converts ContactObject values to and from JSON objects with the keys name and email, and both
 * are optional strings. A single nullable string adapter handles both keys, in both directions.
 * Missing keys, null values and unknown keys are all accepted, and whatever was not read ends up
 * as null.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FormData_ContactObjectJsonAdapter(moshi: Moshi) : JsonAdapter<FormData.ContactObject>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "email")

    /**
     * The "name" argument only labels the adapter request. The same adapter also reads and writes
     * email.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")

    override fun toString(): String {
        return "GeneratedJsonAdapter(FormData.ContactObject)"
    }

    override fun fromJson(reader: JsonReader): FormData.ContactObject {
        reader.beginObject()
        var name: String? = null
        var email: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = nullableStringAdapter.fromJson(reader)
                }

                1 -> {
                    // Index 1 comes from the second name in options, "email". Reordering that list
                    // would swap the two fields.
                    email = nullableStringAdapter.fromJson(reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An empty object {} gives a ContactObject whose name and email are both null.
        return FormData.ContactObject(
            name = name,
            email = email,
        )
    }

    override fun toJson(writer: JsonWriter, value: FormData.ContactObject?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("name")
            nullableStringAdapter.toJson(writer, value.name)
            writer.name("email")
            // Email is always written after name, whatever order the keys had in the input.
            nullableStringAdapter.toJson(writer, value.email)
            writer.endObject()
        }
    }
}
