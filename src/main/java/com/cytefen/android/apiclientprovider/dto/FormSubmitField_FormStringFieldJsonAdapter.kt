/*
 * Converts a FormSubmitField.FormStringField to and from a JSON object with one required string
 * key, "value". Reading keeps that key's value, skips every other key, then builds the field.
 * Writing emits only that key.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("ClassName", "DEPRECATION")
public class FormSubmitField_FormStringFieldJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormSubmitField.FormStringField>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "value")

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("FormSubmitField.FormStringField").append(')') }

  override fun fromJson(reader: JsonReader): FormSubmitField.FormStringField {
    var value__: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, so 0 means "value" and -1 means any
      // unlisted key. If "value" appears twice, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> {
            value__ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
                reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key fails here with missingProperty. An explicit JSON null has already failed
    // above with unexpectedNull.
    return FormSubmitField.FormStringField(
        value__ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FormSubmitField.FormStringField?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    stringAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
