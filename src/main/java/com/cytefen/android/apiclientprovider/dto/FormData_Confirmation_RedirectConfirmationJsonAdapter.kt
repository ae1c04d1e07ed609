/*
 * Converts RedirectConfirmation values to and from a JSON object with one required string key,
 * redirectUrl. While reading, a JSON null for that key fails at once, and if the key is missing
 * the read fails after the object closes. Unknown keys are skipped.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_Confirmation_RedirectConfirmationJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormData.Confirmation.RedirectConfirmation>() {
    private val options: JsonReader.Options = JsonReader.Options.of("redirectUrl")

    /**
     * The adapter is non-nullable, and the null check after each read turns a JSON null into a
     * descriptive error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "redirectUrl")

    override fun toString(): String {
        return "GeneratedJsonAdapter(FormData.Confirmation.RedirectConfirmation)"
    }

    override fun fromJson(reader: JsonReader): FormData.Confirmation.RedirectConfirmation {
        reader.beginObject()
        var redirectUrl: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null is reported as an unexpected null, which is a different
                    // error from the key being absent. If the key appears twice, the last value
                    // wins.
                    redirectUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "redirectUrl",
                        "redirectUrl",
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

        // The missing-property error is thrown only after endObject, so the whole object has been
        // consumed before the read fails.
        return FormData.Confirmation.RedirectConfirmation(
            redirectUrl = redirectUrl ?: throw Util.missingProperty("redirectUrl", "redirectUrl", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: FormData.Confirmation.RedirectConfirmation?) {
        if (value == null) {
            // A null object is rejected. Wrap the adapter with nullSafe() to write JSON null
            // instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("redirectUrl")
            stringAdapter.toJson(writer, value.redirectUrl)
            writer.endObject()
        }
    }
}
