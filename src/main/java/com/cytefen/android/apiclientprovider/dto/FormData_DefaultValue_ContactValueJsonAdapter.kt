/*
 * Converts ContactValue to and from a JSON object whose required key value holds a nested contact
 * object. That nested object is read and written by the adapter Moshi supplies for ContactObject.
 * A null or missing value fails the read, and unknown keys are skipped.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_DefaultValue_ContactValueJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormData.DefaultValue.ContactValue>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value")

    /**
     * The ContactObject adapter comes from the Moshi instance, so the nested object follows
     * whatever that adapter accepts.
     */
    private val contactObjectAdapter: JsonAdapter<FormData.ContactObject> = moshi.adapter(
        FormData.ContactObject::class.java,
        emptySet(),
        "value"
    )

    override fun toString(): String {
        return "GeneratedJsonAdapter(FormData.DefaultValue.ContactValue)"
    }

    override fun fromJson(reader: JsonReader): FormData.DefaultValue.ContactValue {
        reader.beginObject()
        var value: FormData.ContactObject? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // The nested adapter consumes the whole inner object. A JSON null in its place
                    // is reported as an unexpected null for value__ under the key value.
                    value = contactObjectAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "value__",
                        "value",
                        reader
                    )
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // Reading {} fails here with a missing-property error, after endObject has already run.
        return FormData.DefaultValue.ContactValue(
            value = value ?: throw Util.missingProperty("value__", "value", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: FormData.DefaultValue.ContactValue?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("value")
            // The nested contact is written inside the outer object under the key value.
            contactObjectAdapter.toJson(writer, value.value)
            writer.endObject()
        }
    }
}
