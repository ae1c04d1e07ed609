/*
 * Reads and writes the date-time field as {"value": "<text>"}. The value is kept as a plain
 * string: nothing here parses it or checks its format. When "value" is absent or null, decoding
 * raises a Moshi data exception, and every other key is skipped.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormSubmitField_FormDateTimeFieldJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormSubmitField.FormDateTimeField>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "value")

  override fun toString(): String = "GeneratedJsonAdapter(${"FormSubmitField.FormDateTimeField"})"

  override fun fromJson(reader: JsonReader): FormSubmitField.FormDateTimeField {
    var value_: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // The string adapter can return null for a JSON null, so the elvis check is what turns
        // {"value":null} into an exception.
        0 -> value_ = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("value__", "value", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"value":"x","extra":{}} the nested object is skipped as a whole and the field holds
    // "x".
    return FormSubmitField.FormDateTimeField(
        value = value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  /**
   * The stored string is written back unchanged under "value".
   */
  override fun toJson(writer: JsonWriter, value: FormSubmitField.FormDateTimeField?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    stringAdapter.toJson(writer, value.value)
    writer.endObject()
  }
}
