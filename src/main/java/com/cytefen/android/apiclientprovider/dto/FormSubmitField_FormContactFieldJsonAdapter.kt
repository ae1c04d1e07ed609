/*
 * Wraps a single contact record under a "value" key. The nested object is handed to the
 * ContactData adapter that Moshi resolves for that class, in both directions. The outer key is
 * mandatory even though the contact's own properties are nullable, so {} and {"value":null} both
 * fail to decode.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormSubmitField_FormContactFieldJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormSubmitField.FormContactField>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  /**
   * Resolved once, when the adapter is built, and reused for every read and write.
   */
  private val contactDataAdapter: JsonAdapter<FormSubmitField.ContactData> =
      moshi.adapter(FormSubmitField.ContactData::class.java, emptySet(), "value")

  override fun toString(): String = "GeneratedJsonAdapter(${"FormSubmitField.FormContactField"})"

  override fun fromJson(reader: JsonReader): FormSubmitField.FormContactField {
    var value_: FormSubmitField.ContactData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for "value" is rejected here, not turned into a field without a contact.
        0 -> value_ = contactDataAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("value__", "value", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only reached with a null value_ when no "value" key was seen, for example when every key in
    // the object was unknown and skipped.
    return FormSubmitField.FormContactField(
        value = value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  /**
   * The contact is written as a nested object inside "value", by the same delegate used for
   * reading.
   */
  override fun toJson(writer: JsonWriter, value: FormSubmitField.FormContactField?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    contactDataAdapter.toJson(writer, value.value)
    writer.endObject()
  }
}
