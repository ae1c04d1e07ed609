/*
 * Reads and writes a FormBooleanDraftValue as a JSON object with a single "value" key, handing the
 * boolean itself to a primitive Boolean adapter from Moshi. Reading matches keys against a
 * prebuilt options table, skips the rest, and throws on a null or missing "value"; writing throws
 * on a null object.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Generated code.
 * @suppress
 */
@Suppress("DEPRECATION", "unused", "NullableBooleanElvis")
class FormDraftValue_FormBooleanDraftValueJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FormDraftValue.FormBooleanDraftValue>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "value")

    override fun toString(): String = buildString(58) {
        append("GeneratedJsonAdapter(").append("FormDraftValue.FormBooleanDraftValue").append(')') }

    override fun fromJson(reader: JsonReader): FormDraftValue.FormBooleanDraftValue {
        var value_: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for "value" and -1 for any other key, including "type".
            when (reader.selectName(options)) {
                // An explicit JSON null throws here instead of leaving value_ unset.
                0 -> value_ = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
                    "value", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If no "value" key appeared, value_ is still null and construction throws.
        return FormDraftValue.FormBooleanDraftValue(
            value = value_ ?: throw Util.missingProperty("value__", "value", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: FormDraftValue.FormBooleanDraftValue?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Only "value" is written; the inherited type field is not emitted.
        writer.name("value")
        booleanAdapter.toJson(writer, value.value)
        writer.endObject()
    }
}
