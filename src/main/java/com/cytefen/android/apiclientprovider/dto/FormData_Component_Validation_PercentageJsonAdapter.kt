/*
 * Maps the Percentage validation rule to and from a JSON object carrying one required "format"
 * string. fromJson ignores other names, throws on a null or missing format, and builds the object
 * after endObject; toJson writes the single field.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class FormData_Component_Validation_PercentageJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormData.Component.Validation.Percentage>() {
    private val options: JsonReader.Options = JsonReader.Options.of("format")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "format")

    /**
     * 62 matches the result length exactly: 21 prefix characters, the 40-character class name and
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(62) {
        append("GeneratedJsonAdapter(").append("FormData.Component.Validation.Percentage").
        append(')') }

    override
    fun fromJson(reader: JsonReader):
            FormData.Component.Validation.Percentage {
        var format: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    // Skipping both the name and its value keeps the reader aligned for the next
                    // member, whatever shape that value has.
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null throws through Util.unexpectedNull; if "format" repeats, the
                    // last value read wins.
                    format = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("format", "format", reader)
                }
            }
        }
        reader.endObject()
        // If "format" never appeared, including for an empty object, this throws through
        // Util.missingProperty.
        return FormData.Component.Validation.Percentage(format ?: throw Util.missingProperty("format", "format", reader))
    }

    @SuppressWarnings("SimplifiableCall")
    override fun toJson(writer: JsonWriter,
            value_: FormData.Component.Validation.Percentage?) {
        // A null Percentage is rejected here; only a nullSafe() wrapper can write it.
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("format")
        this.stringAdapter.toJson(writer, value_.format)
        writer.endObject()
    }
}
