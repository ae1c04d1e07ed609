/*
 * Converts a RelativeDateValue to and from {"value": {...}}, with the inner object passed in both
 * directions to the adapter Moshi returns for RelativeDateValue.Value. That nested adapter does
 * its own key matching and required-field checks, so a bad inner object fails there before this
 * adapter builds its result.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_Component_Logic_Rule_RuleValue_RelativeDateValueJsonAdapter(moshi: Moshi) : JsonAdapter<FormData.Component.Logic.Rule.RuleValue.RelativeDateValue>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  /**
   * This adapter is obtained once in the constructor and reused for every read and write, so Moshi
   * is not queried again for each value.
   */
  private val valueAdapter: JsonAdapter<FormData.Component.Logic.Rule.RuleValue.RelativeDateValue.Value> =
      moshi.adapter(FormData.Component.Logic.Rule.RuleValue.RelativeDateValue.Value::class.java,
      emptySet(), "value")

  override fun toString(): String = buildString(79) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.RuleValue.RelativeDateValue")
      .append(')') }

  override fun fromJson(reader: JsonReader): FormData.Component.Logic.Rule.RuleValue.RelativeDateValue {
    var value__: FormData.Component.Logic.Rule.RuleValue.RelativeDateValue.Value? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> value__ = valueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // endObject consumes the closing brace so that a parent reader resumes at the next token.
    // Without it the stream would be left misaligned.
    reader.endObject()
    return FormData.Component.Logic.Rule.RuleValue.RelativeDateValue(
        value__ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  override fun toJson(writer: JsonWriter,
      value_: FormData.Component.Logic.Rule.RuleValue.RelativeDateValue?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    valueAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
