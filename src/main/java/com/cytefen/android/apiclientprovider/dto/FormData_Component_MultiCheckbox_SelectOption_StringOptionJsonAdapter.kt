/*
 * Maps the StringOption select option to and from a JSON object that has one "value" string, using
 * Moshi's String adapter. fromJson and toJson are independent of each other, and the adapter holds
 * no state that changes after construction. Unknown names are skipped on read, and when "value"
 * repeats, the last one wins.
 */
package com.cytefen.android.apiclientprovider.dto

import com.cytefen.android.apiclientprovider.dto.FormData.Component.MultiCheckbox
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_Component_MultiCheckbox_SelectOption_StringOptionJsonAdapter(moshi: Moshi) :
    JsonAdapter<MultiCheckbox.SelectOption.StringOption>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "value")

  /**
   * 80 is 21 for the prefix, 58 for the class name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(80) {
      append("GeneratedJsonAdapter(").append("FormData.Component.MultiCheckbox.SelectOption.StringOption").append(')')
    }

  override fun fromJson(reader: JsonReader): MultiCheckbox.SelectOption.StringOption {
    reader.beginObject()
    var value__: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here throws immediately, and error messages report the property as
          // value__.
          value__ = stringAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("value__", "value", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This check runs only after the whole object has been consumed, so an absent value throws
    // here.
    return MultiCheckbox.SelectOption.StringOption(
        value__ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: MultiCheckbox.SelectOption.StringOption?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    stringAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
