/*
 * Converts ReloadConfirmation values to and from a JSON object whose only key, message, may be
 * null or absent. In both cases message comes out as null. Unknown keys are skipped, and toJson
 * writes the single name back.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FormData_Confirmation_ReloadConfirmationJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormData.Confirmation.ReloadConfirmation>() {
    private val options: JsonReader.Options = JsonReader.Options.of("message")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "message")

    override fun toString(): String {
        return "GeneratedJsonAdapter(FormData.Confirmation.ReloadConfirmation)"
    }

    override fun fromJson(reader: JsonReader): FormData.Confirmation.ReloadConfirmation {
        reader.beginObject()
        var message: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null or a repeated key simply overwrites the variable. The last
                    // occurrence wins and nothing is rejected.
                    message = nullableStringAdapter.fromJson(reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // No presence check is done, so an empty object {} produces a ReloadConfirmation whose
        // message is null.
        return FormData.Confirmation.ReloadConfirmation(
            message = message,
        )
    }

    override fun toJson(writer: JsonWriter, value: FormData.Confirmation.ReloadConfirmation?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("message")
            // A null message goes through the nullable adapter. The writer's serializeNulls
            // setting decides whether the pair appears in the output.
            nullableStringAdapter.toJson(writer, value.message)
            writer.endObject()
        }
    }
}
