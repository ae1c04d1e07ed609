/*
 * Converts between a JSON object of the form {"values": [strings]} and a StringArrayValue, with
 * one list-of-strings adapter from Moshi shared by reading and writing. The JSON key is "values"
 * but the Kotlin property is value, so both directions must keep that mapping.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FormData_Component_Logic_Rule_RuleValueArray_StringArrayValueJsonAdapter(moshi: Moshi) : JsonAdapter<FormData.Component.Logic.Rule.RuleValueArray.StringArrayValue>() {
  /**
   * selectName returns 0 for "values" and -1 for any other name, which matches the branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("values")

  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "value")

  override fun toString(): String = buildString(83) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.RuleValueArray.StringArrayValue").append(')') }

  override fun fromJson(reader: JsonReader): FormData.Component.Logic.Rule.RuleValueArray.StringArrayValue {
    var value__: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated "values" key overwrites the earlier list, so the last one wins. An explicit
        // null throws instead of being stored.
        0 -> value__ = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
            "values", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reaching here without having seen "values" throws, so an empty object {} is rejected.
    return FormData.Component.Logic.Rule.RuleValueArray.StringArrayValue(
        value__ ?: throw Util.missingProperty("value__", "values", reader)
    )
  }

  override fun toJson(writer: JsonWriter,
      value_: FormData.Component.Logic.Rule.RuleValueArray.StringArrayValue?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("values")
    listOfStringAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
