/*
 * Converts ContactObjectValue to and from a JSON object with the keys "name", "email" and
 * "imageId", each read and written as a nullable string. fromJson walks the object once and
 * matches each key against the options table, skipping any unmatched key. It then builds the value
 * from whatever was collected, while toJson writes the three keys in fixed order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ContactObjectValueJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContactObjectValue>() {
    /**
     * The order here fixes the indices selectName returns: 0 is name, 1 is email and 2 is imageId.
     * Reordering this list without changing the when branches would swap fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "email",
        "imageId")

    /**
     * One nullable string adapter is shared by all three fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    public override fun toString(): String {
        return buildString(40) {
            append("GeneratedJsonAdapter(").append("ContactObjectValue").append(')')
        }
    }

    public override fun fromJson(reader: JsonReader): ContactObjectValue? {
        // A key missing from the input leaves its field null, and a repeated key keeps the last
        // value read.
        var name: String? = null
        var email: String? = null
        var imageId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = nullableStringAdapter.fromJson(reader)

                1 -> email = nullableStringAdapter.fromJson(reader)

                2 -> imageId = nullableStringAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ContactObjectValue(
            name = name,
            email = email,
            imageId = imageId
        )
    }

    public override fun toJson(writer: JsonWriter, value_: ContactObjectValue?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("imageId")
        nullableStringAdapter.toJson(writer, value_.imageId)
        writer.endObject()
    }
}
