/*
 * Maps the boolean form field to a JSON object of the form {"value": true}, using the boolean
 * adapter that Moshi provides. Keys it does not recognise are consumed and dropped, so {"value":
 * false, "note": "x"} decodes to a field holding false. The field fails to decode when "value" is
 * absent or null.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormSubmitField_FormBooleanFieldJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormSubmitField.FormBooleanField>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "value")

  override fun toString(): String = "GeneratedJsonAdapter(${"FormSubmitField.FormBooleanField"})"

  override fun fromJson(reader: JsonReader): FormSubmitField.FormBooleanField {
    var value_: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName compares the next key with the options table. A key that does not match is left
      // unread, which is why the -1 branch calls skipName before skipValue.
      when (reader.selectName(options)) {
        // If the key repeats, the last value wins: {"value":true,"value":false} gives false.
        0 -> value_ = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("value__", "value", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key fails here with a missing-property exception. A value that is not a boolean
    // fails earlier, inside booleanAdapter.
    return FormSubmitField.FormBooleanField(
        value = value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  override fun toJson(writer: JsonWriter, `value`: FormSubmitField.FormBooleanField?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    booleanAdapter.toJson(writer, `value`.value)
    writer.endObject()
  }
}
