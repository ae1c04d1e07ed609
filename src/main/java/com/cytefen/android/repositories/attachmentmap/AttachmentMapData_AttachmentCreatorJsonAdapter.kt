/*
 * Reads and writes AttachmentCreator as a JSON object with "name" and "email" keys, both required
 * strings. fromJson accepts the keys in any order through the options table, skips unknown keys
 * and throws if either field is null or missing. toJson writes both keys in a fixed order. A
 * single string adapter, looked up from Moshi at construction, serves both fields.
 */
package com.cytefen.android.repositories.attachmentmap

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AttachmentMapData_AttachmentCreatorJsonAdapter(moshi: Moshi) :
        JsonAdapter<AttachmentMapData.AttachmentCreator>() {
    /**
     * Index 0 must stay "name" and index 1 "email" to match the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "email")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * 57 comes from 21 for "GeneratedJsonAdapter(", 35 for "AttachmentMapData.AttachmentCreator"
     * and 1 for ")".
     */
    override fun toString(): String = buildString(57) {
        append("GeneratedJsonAdapter(").append("AttachmentMapData.AttachmentCreator").append(')')
    }

    override fun fromJson(reader: JsonReader): AttachmentMapData.AttachmentCreator {
        var name: String? = null
        var email: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = stringAdapter.fromJson(reader)
                    // A JSON null fails at once; an absent key fails only when the object is
                    // built.
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                1 -> {
                    email = stringAdapter.fromJson(reader)
                    if (email == null) {
                        throw Util.unexpectedNull("email", "email", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AttachmentMapData.AttachmentCreator(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                email = email ?: throw Util.missingProperty("email", "email", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AttachmentMapData.AttachmentCreator?) {
        // A null value throws here, so nullable output needs nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)

        writer.name("email")
        stringAdapter.toJson(writer, value_.email)

        writer.endObject()
    }
}
