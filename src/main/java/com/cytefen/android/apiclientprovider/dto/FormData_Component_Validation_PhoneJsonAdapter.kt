/*
 * Converts the Phone validation rule between FormData.Component.Validation.Phone and a JSON object
 * with two required strings, "format" and "country". fromJson collects both in any order, skips
 * unknown names and checks that both are present only after endObject; toJson writes them back as
 * format first and then country.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class FormData_Component_Validation_PhoneJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormData.Component.Validation.Phone>() {
    private val options: JsonReader.Options = JsonReader.Options.of("format", "country")

    /**
     * This one String adapter reads and writes both "format" and "country".
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "format")

    /**
     * 57 is the exact result length: a 21-character prefix, the 35-character class name and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(57) {
        append("GeneratedJsonAdapter(").append("FormData.Component.Validation.Phone").
        append(')') }

    override
    fun fromJson(reader: JsonReader):
            FormData.Component.Validation.Phone {
        var format: String? = null
        var country: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // The index follows the options order, so 0 is "format" and 1 is "country"; names may
            // arrive in either order.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    format = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("format", "format", reader)
                }
                1 -> {
                    // A JSON null for country throws through Util.unexpectedNull, just as it does
                    // for format.
                    country = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("country", "country", reader)
                }
            }
        }
        reader.endObject()
        // format is checked before country, so if both are missing the error names format.
        return FormData.Component.Validation.Phone(
                format ?: throw Util.missingProperty("format", "format", reader),
                country ?: throw Util.missingProperty("country", "country", reader))
    }

    @SuppressWarnings("SimplifiableCall")
    override fun toJson(writer: JsonWriter,
                        value_: FormData.Component.Validation.Phone?) {
        // This method rejects a null Phone; writing one needs a nullSafe() wrapper.
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("format")
        this.stringAdapter.toJson(writer, value_.format)
        writer.name("country")
        this.stringAdapter.toJson(writer, value_.country)
        writer.endObject()
    }
}
