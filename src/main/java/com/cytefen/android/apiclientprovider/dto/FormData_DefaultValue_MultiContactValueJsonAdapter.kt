/*
 * Converts MultiContactValue to and from a JSON object whose required key value holds an array of
 * contact objects. The array becomes the property options. The list adapter is built from a
 * parameterized List type, and Moshi supplies the adapter for each element. A null or missing
 * array fails the read, and unknown keys are skipped.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FormData_DefaultValue_MultiContactValueJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormData.DefaultValue.MultiContactValue>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value")

    /**
     * Types.newParameterizedType builds List<ContactObject> as a runtime type, so Moshi can find
     * an element adapter. The "options" argument only labels the request.
     */
    private val listOfContactObjectAdapter: JsonAdapter<List<FormData.ContactObject>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, FormData.ContactObject::class.java),
        emptySet(),
        "options"
    )

    override fun toString(): String {
        return "GeneratedJsonAdapter(FormData.DefaultValue.MultiContactValue)"
    }

    override fun fromJson(reader: JsonReader): FormData.DefaultValue.MultiContactValue {
        reader.beginObject()
        var options: List<FormData.ContactObject>? = null

        while (reader.hasNext()) {
            // The local variable options hides the field of the same name, so this.options is
            // needed to reach the JsonReader.Options.
            when (reader.selectName(this.options)) {
                0 -> {
                    // An empty JSON array passes the null check and gives an empty list. A JSON
                    // null is reported as an unexpected null.
                    options =
                        listOfContactObjectAdapter.fromJson(reader) ?: throw Util.unexpectedNull("options_", "value", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // A missing key is reported with the property name options_ and the JSON key value,
        // because the JSON key and the property name differ.
        return FormData.DefaultValue.MultiContactValue(
            options = options ?: throw Util.missingProperty("options_", "value", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: FormData.DefaultValue.MultiContactValue?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("value")
            // The options list is written back under the JSON key value, so the output has the
            // same shape that fromJson reads.
            listOfContactObjectAdapter.toJson(writer, value.options)
            writer.endObject()
        }
    }
}
