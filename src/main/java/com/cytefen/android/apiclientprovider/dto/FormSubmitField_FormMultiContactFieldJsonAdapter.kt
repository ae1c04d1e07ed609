/*
 * Carries a list of contacts under a "value" key. Each element is decoded and encoded by the
 * contact adapter reached through the List<ContactData> adapter Moshi builds. The list itself is
 * required and non-null, but it may be empty: {"value":[]} gives an empty list, while {} or
 * {"value":null} throws a Moshi data exception.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FormSubmitField_FormMultiContactFieldJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormSubmitField.FormMultiContactField>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  /**
   * The element type in the parameterized List type decides which adapter handles each array
   * entry.
   */
  private val listOfContactDataAdapter: JsonAdapter<List<FormSubmitField.ContactData>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      FormSubmitField.ContactData::class.java), emptySet(), "value")

  override fun toString(): String = "GeneratedJsonAdapter(${"FormSubmitField.FormMultiContactField"})"

  override fun fromJson(reader: JsonReader): FormSubmitField.FormMultiContactField {
    var value_: List<FormSubmitField.ContactData>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null in place of the whole array fails here with an unexpected-null exception
        // that names the "value" key.
        0 -> value_ = listOfContactDataAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("value__", "value", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unrecognised keys are consumed and ignored, so {"value":[],"count":0} still decodes,
          // to an empty list.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Building the field demands a list; an object with no "value" key at all ends here with a
    // missing-property exception.
    return FormSubmitField.FormMultiContactField(
        value = value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  /**
   * The list is written as a JSON array, in the list's order.
   */
  override fun toJson(writer: JsonWriter, value: FormSubmitField.FormMultiContactField?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    listOfContactDataAdapter.toJson(writer, value.value)
    writer.endObject()
  }
}
