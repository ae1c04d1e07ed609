/*
 * Converts the contact draft value to and from a JSON object using Moshi's streaming reader and
 * writer. fromJson matches each key against the options table and stores it in a local, so keys
 * may arrive in any order. The value is built only after the object closes. toJson writes name and
 * then email.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormDraftValue_FormContactDraftValueJsonAdapter(moshi: Moshi) : JsonAdapter<FormDraftValue.FormContactDraftValue>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name","email")

    /**
     * name keeps a null result from this adapter as is, whereas the email branch turns a null
     * result into an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "email")

    override fun toString(): String = buildString(58) {
        append("GeneratedJsonAdapter(").append("FormDraftValue.FormContactDraftValue").append(')')
    }

    override fun fromJson(reader: JsonReader): FormDraftValue.FormContactDraftValue {
        var email: String? = null
        reader.beginObject()
        var name: String? = null
        while (reader.hasNext()) {
            // selectName returns the key's index in options (0 for name, 1 for email) or -1 for
            // any other key, whose name and value are then skipped so extra fields don't break
            // parsing.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> name = nullableStringAdapter.fromJson(reader)
                // A present but null email fails here with unexpectedNull; a missing email is
                // caught separately when the result is built.
                1 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email",
                        "email", reader)
            }
        }
        reader.endObject()

        // If email never appeared, missingProperty is thrown; name may stay null when it is absent
        // or null in the JSON.
        return FormDraftValue.FormContactDraftValue(name,
                email ?: throw Util.missingProperty("email", "email", reader))
    }

    override fun toJson(writer: JsonWriter, value_: FormDraftValue.FormContactDraftValue?) {
        // Null input is rejected rather than written as JSON null; the message points callers who
        // need null output to nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.endObject()
    }
}
