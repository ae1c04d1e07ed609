/*
 * Reads and writes the contact list draft value as a JSON object with a single contacts array.
 * Every element is handed to whatever adapter Moshi supplies for the contact draft type. fromJson
 * gathers the field while walking the object and constructs the value after endObject. toJson
 * mirrors this by writing the one key and passing the list to the same delegate.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FormDraftValue_FormContactListDraftValueJsonAdapter(moshi: Moshi) : JsonAdapter<FormDraftValue.FormContactListDraftValue>() {
    private val options: JsonReader.Options = JsonReader.Options.of("contacts")

    /**
     * Requested from Moshi with a List parameterized type, so each array element is parsed by the
     * contact draft adapter Moshi resolves for that element type.
     */
    private val listOfFormContactDraftValueAdapter: JsonAdapter<List<FormDraftValue.FormContactDraftValue>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    FormDraftValue.FormContactDraftValue::class.java), emptySet(), "contacts")

    override fun toString(): String = buildString(62) {
        append("GeneratedJsonAdapter(").append("FormDraftValue.FormContactListDraftValue").append(')')
    }

    override fun fromJson(reader: JsonReader): FormDraftValue.FormContactListDraftValue {
        var contacts: List<FormDraftValue.FormContactDraftValue>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null for contacts is rejected here, while an empty array is accepted
                // and yields an empty list.
                0 -> contacts = listOfFormContactDraftValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "contacts", "contacts", reader)
            }
        }
        reader.endObject()

        // A missing contacts key throws missingProperty; if the key repeats, the last array read
        // wins, because each read overwrites the local.
        return FormDraftValue.FormContactListDraftValue(contacts ?: throw Util.missingProperty("contacts",
                "contacts", reader))
    }

    override fun toJson(writer: JsonWriter, value_: FormDraftValue.FormContactListDraftValue?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("contacts")
        listOfFormContactDraftValueAdapter.toJson(writer, value_.contacts)
        writer.endObject()
    }
}
