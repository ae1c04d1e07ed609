/*
 * Converts a StringValue to and from a one-key JSON object {"value": "..."} using Moshi's string
 * adapter in both directions. Unknown keys are skipped when reading, a null or missing "value"
 * throws, and writing a null StringValue also throws.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_Component_Logic_Rule_RuleValue_StringValueJsonAdapter(moshi: Moshi) : JsonAdapter<FormData.Component.Logic.Rule.RuleValue.StringValue>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "value")

  /**
   * The capacity 73 equals the length of the returned text: 21 characters for the prefix, 51 for
   * the type name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(73) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.RuleValue.StringValue").append(')') }

  override fun fromJson(reader: JsonReader): FormData.Component.Logic.Rule.RuleValue.StringValue {
    var value__: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> value__ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue must follow skipName so that an unknown key's whole value, including nested
          // arrays or objects, is consumed before the loop checks hasNext again.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FormData.Component.Logic.Rule.RuleValue.StringValue(
        value__ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  override fun toJson(writer: JsonWriter,
      value_: FormData.Component.Logic.Rule.RuleValue.StringValue?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    stringAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
