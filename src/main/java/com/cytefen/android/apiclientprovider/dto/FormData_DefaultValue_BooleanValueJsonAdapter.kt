/*
 * Converts BooleanValue to and from a JSON object with one required key, value, which holds a JSON
 * boolean. A null value, a missing key, or a non-boolean token makes the read fail. Unknown keys
 * are skipped.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_DefaultValue_BooleanValueJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormData.DefaultValue.BooleanValue>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value")

    /**
     * The primitive boolean type is requested here. The resulting adapter reads the token with the
     * reader's boolean parsing, so a JSON null does not turn into false.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "value")

    override fun toString(): String {
        return "GeneratedJsonAdapter(FormData.DefaultValue.BooleanValue)"
    }

    override fun fromJson(reader: JsonReader): FormData.DefaultValue.BooleanValue {
        reader.beginObject()
        var value: Boolean? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // The error names the property value__ and the JSON key value. A repeated key
                    // overwrites the earlier result.
                    value = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // The missing-property check runs only after the object is closed. For example, {"other":
        // 1} is fully consumed before the read fails.
        return FormData.DefaultValue.BooleanValue(
            value = value ?: throw Util.missingProperty("value__", "value", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: FormData.DefaultValue.BooleanValue?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("value")
            booleanAdapter.toJson(writer, value.value)
            writer.endObject()
        }
    }
}
