/*
 * Serialises the hyperlink field as an object whose only key, "value", holds a nested hyperlink
 * record. The nested object is read and written by the HyperlinkData adapter that Moshi resolves
 * for that class. Decoding requires the key and rejects a null there, while extra keys at this
 * level are ignored.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormSubmitField_FormHyperlinkFieldJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormSubmitField.FormHyperlinkField>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  /**
   * This delegate owns the shape of the nested object; this adapter handles only the outer
   * wrapper.
   */
  private val hyperlinkDataAdapter: JsonAdapter<FormSubmitField.HyperlinkData> =
      moshi.adapter(FormSubmitField.HyperlinkData::class.java, emptySet(), "value")

  override fun toString(): String = "GeneratedJsonAdapter(${"FormSubmitField.FormHyperlinkField"})"

  override fun fromJson(reader: JsonReader): FormSubmitField.FormHyperlinkField {
    var value_: FormSubmitField.HyperlinkData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Any error inside the nested object comes from hyperlinkDataAdapter and stops decoding
        // before the null check runs.
        0 -> value_ = hyperlinkDataAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("value__", "value", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // {"link":{}} is missing "value", because only the exact key "value" matches, so decoding
    // throws here.
    return FormSubmitField.FormHyperlinkField(
        value = value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  /**
   * Writing a null field throws; use nullSafe() to emit JSON null instead.
   */
  override fun toJson(writer: JsonWriter, value: FormSubmitField.FormHyperlinkField?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    hyperlinkDataAdapter.toJson(writer, value.value)
    writer.endObject()
  }
}
