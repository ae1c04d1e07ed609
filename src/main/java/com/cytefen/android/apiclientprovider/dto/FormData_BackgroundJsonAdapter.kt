/*
 * Converts between JSON objects and FormData.Background for Moshi. Both color and image are
 * optional strings. fromJson leaves an absent or null key as null, skips unknown keys and calls
 * the constructor directly, while toJson writes both keys back in that order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * This class can be used with Moshi to read and write JSON files into a Background DTO.
 */
class FormData_BackgroundJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FormData.Background>() {
    /**
     * Index 0 is color and index 1 is image, matching the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("color", "image")
    /**
     * Serves both keys; the "color" argument is only the field name used in error messages.
     */
    private val nullableStringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "color")

    /**
     * The capacity 41 is the exact length of the built text: 21 for the prefix, 19 for the type
     * name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(")
        append("FormData.Background")
        append(')')
    }

    @Suppress("VariableNaming") // Matching Moshi's generated code convention
    override fun fromJson(reader: JsonReader): FormData.Background {
        var colorVal: String? = null
        var imageVal: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> colorVal = nullableStringAdapter.fromJson(reader)
                1 -> imageVal = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No mask or reflection is needed here, because neither field is mandatory and missing
        // keys are passed as null.
        return FormData.Background(
            colorVal,
            imageVal
        )
    }

    @Suppress("VariableNaming") // Matching Moshi's generated code convention
    override fun toJson(writer: JsonWriter, value_: FormData.Background?) {
        // A null value is refused; wrap the adapter with nullSafe() to write a JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("color")
        nullableStringAdapter.toJson(writer, value_.color)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value_.image)
        writer.endObject()
    }
}
