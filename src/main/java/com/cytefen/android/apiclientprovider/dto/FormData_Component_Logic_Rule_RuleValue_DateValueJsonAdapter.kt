/*
 * Maps a DateValue to and from a JSON object with two required fields, the string "value" and the
 * long "epochValue", each with its own adapter from Moshi. fromJson accepts the keys in any order
 * and checks for both only after the whole object is read. toJson always writes "value" first and
 * then "epochValue".
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_Component_Logic_Rule_RuleValue_DateValueJsonAdapter(moshi: Moshi) : JsonAdapter<FormData.Component.Logic.Rule.RuleValue.DateValue>() {
  /**
   * selectName returns 0 for "value", 1 for "epochValue" and -1 for anything else, which matches
   * the branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("value",
      "epochValue")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "value")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "epochValue")

  override fun toString(): String = buildString(71) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.RuleValue.DateValue").append(')') }

  override fun fromJson(reader: JsonReader): FormData.Component.Logic.Rule.RuleValue.DateValue {
    var value_: String? = null
    var epochValue: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> value_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
            reader)
        1 -> epochValue = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("epochValue",
            "epochValue", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FormData.Component.Logic.Rule.RuleValue.DateValue(
        value_ ?: throw Util.missingProperty("value__", "value", reader),
        epochValue ?: throw Util.missingProperty("epochValue", "epochValue", reader)
    )
  }

  override fun toJson(writer: JsonWriter,
      value_: FormData.Component.Logic.Rule.RuleValue.DateValue?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    stringAdapter.toJson(writer, value_.value)
    writer.name("epochValue")
    longAdapter.toJson(writer, value_.epochValue)
    writer.endObject()
  }
}
