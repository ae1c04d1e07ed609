/*
 * Maps the contact option draft value, a required integer index paired with a nested contact
 * draft, to and from a JSON object. Parsing reads both keys in any order into nullable locals and
 * then requires each one before constructing the value. The nested contact is parsed and written
 * by the adapter Moshi returns for the contact draft type, so that type's own rules for name and
 * email apply inside it.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormDraftValue_FormContactOptionDraftValueJsonAdapter(moshi: Moshi) : JsonAdapter<FormDraftValue.FormContactOptionDraftValue>() {
    private val options: JsonReader.Options = JsonReader.Options.of("index","contact")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "index")

    private val formContactDraftValueAdapter: JsonAdapter<FormDraftValue.FormContactDraftValue> =
            moshi.adapter(FormDraftValue.FormContactDraftValue::class.java, emptySet(), "contact")

    override fun toString(): String = buildString(64) {
        append("GeneratedJsonAdapter(").append("FormDraftValue.FormContactOptionDraftValue").append(')')
    }

    override fun fromJson(reader: JsonReader): FormDraftValue.FormContactOptionDraftValue {
        // The locals are nullable so that an absent key can be told apart from a read value; both
        // must be non-null by the end.
        var index: Int? = null
        var contact: FormDraftValue.FormContactDraftValue? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null index fails here with unexpectedNull rather than defaulting to 0.
                0 -> index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index", "index",
                        reader)
                // The nested object is read whole by the delegate, and a null contact is rejected
                // just like a null index.
                1 -> contact = formContactDraftValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contact",
                        "contact", reader)
            }
        }
        reader.endObject()

        // Both fields are required, and index is checked first, so an empty object {} fails on
        // index before contact is looked at.
        return FormDraftValue.FormContactOptionDraftValue(index ?: throw Util.missingProperty("index", "index",
                reader), contact ?: throw Util.missingProperty("contact", "contact", reader))
    }

    override fun toJson(writer: JsonWriter, value_: FormDraftValue.FormContactOptionDraftValue?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Writes index then contact; the contact is nested as a JSON object through the delegate
        // adapter.
        writer.beginObject()
        writer.name("index")
        intAdapter.toJson(writer, value_.index)
        writer.name("contact")
        formContactDraftValueAdapter.toJson(writer, value_.contact)
        writer.endObject()
    }
}
