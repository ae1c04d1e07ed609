/*
 * Converts between FormData.Component.Captcha and a JSON object holding a single required "key"
 * string, for Moshi. fromJson rejects an explicit null as unexpected and an absent key as missing,
 * skips any other keys and builds the object directly. toJson writes the one key back.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * This class can be used with Moshi to read and write JSON files into a Captcha DTO.
 */
class FormData_Component_CaptchaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FormData.Component.Captcha>() {
    private val options: JsonReader.Options = JsonReader.Options.of("key")
    /**
     * The adapter's result may still be null, so fromJson guards it with unexpectedNull.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "key")

    /**
     * The capacity 48 matches the built text length: 21 for the prefix, 26 for the type name and 1
     * for the closing parenthesis.
     */
    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(")
        append("FormData.Component.Captcha")
        append(')')
    }

    @Suppress("VariableNaming") // Matching Moshi's generated code convention
    override fun fromJson(reader: JsonReader): FormData.Component.Captcha {
        var keyVal: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here fails at once, with the field name and the reader's path in the
                // message.
                0 -> keyVal = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If key never appeared, keyVal is still null, and missingProperty throws after the whole
        // object has been consumed.
        return FormData.Component.Captcha(
            keyVal ?: throw Util.missingProperty("key", "key", reader)
        )
    }

    @Suppress("VariableNaming") // Matching Moshi's generated code convention
    override fun toJson(writer: JsonWriter, value_: FormData.Component.Captcha?) {
        // A null value is refused; wrap the adapter with nullSafe() to write a JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("key")
        stringAdapter.toJson(writer, value_.key)
        writer.endObject()
    }
}
