/*
 * Serializes the date draft value as a JSON object holding one dateInMillis number, read and
 * written with Moshi's Long adapter. fromJson skips unknown keys, keeps the last dateInMillis it
 * sees, and builds the value only once the object is closed. toJson writes the same single key
 * back.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormDraftValue_FormDateDraftValueJsonAdapter(moshi: Moshi) : JsonAdapter<FormDraftValue.FormDateDraftValue>() {
    private val options: JsonReader.Options = JsonReader.Options.of("dateInMillis")

    /**
     * Long keeps the full range, so a value such as 3000000000, which is beyond Int range, still
     * fits.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "dateInMillis")

    override fun toString(): String = buildString(55) {
        append("GeneratedJsonAdapter(").append("FormDraftValue.FormDateDraftValue").append(')')
    }

    override fun fromJson(reader: JsonReader): FormDraftValue.FormDateDraftValue {
        var dateInMillis: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null here throws unexpectedNull rather than producing a zero value.
                0 -> dateInMillis = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "dateInMillis", "dateInMillis", reader)
            }
        }
        reader.endObject()

        // An object without dateInMillis, such as {}, throws missingProperty.
        return FormDraftValue.FormDateDraftValue(dateInMillis ?: throw Util.missingProperty("dateInMillis",
                "dateInMillis", reader))
    }

    override fun toJson(writer: JsonWriter, value_: FormDraftValue.FormDateDraftValue?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("dateInMillis")
        longAdapter.toJson(writer, value_.dateInMillis)
        writer.endObject()
    }
}
