/*
 * Stores the selected picklist options as a list of strings under a single "value" key. The JSON
 * array is read and written through the List<String> adapter Moshi builds. The key must be present
 * and non-null, so {"value":["a","b"]} gives a two-item list and {"value":[]} an empty one, while
 * {} fails with a missing-property exception.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FormSubmitField_FormMultiPicklistFieldJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormSubmitField.FormMultiPicklistField>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  /**
   * The parameterized List<String> type makes each array entry decode through Moshi's string
   * adapter.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "value")

  override fun toString(): String = "GeneratedJsonAdapter(${"FormSubmitField.FormMultiPicklistField"})"

  override fun fromJson(reader: JsonReader): FormSubmitField.FormMultiPicklistField {
    var value_: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If "value" appears twice, the later array replaces the earlier one entirely; entries are
        // not merged.
        0 -> value_ = listOfStringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("value__", "value", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Decoding succeeds only when a non-null array was read for "value"; otherwise this throws.
    return FormSubmitField.FormMultiPicklistField(
        value = value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  /**
   * The strings are written in list order under "value"; a null field throws instead of producing
   * JSON null.
   */
  override fun toJson(writer: JsonWriter, value: FormSubmitField.FormMultiPicklistField?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    listOfStringAdapter.toJson(writer, value.value)
    writer.endObject()
  }
}
