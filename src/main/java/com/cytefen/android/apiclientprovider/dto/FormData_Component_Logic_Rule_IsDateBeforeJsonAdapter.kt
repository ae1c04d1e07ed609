/*
 * Mirrors the IsDateAfter adapter for IsDateBefore: a JSON object with a required string "key" and
 * a required "value" parsed by the RuleValue adapter, read in any field order with unknown names
 * skipped. Writing emits "key" then "value" and refuses a null rule.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_Component_Logic_Rule_IsDateBeforeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormData.Component.Logic.Rule.IsDateBefore>() {
  private val options: JsonReader.Options = JsonReader.Options.of("key", "value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  private val ruleValueAdapter: JsonAdapter<FormData.Component.Logic.Rule.RuleValue> =
      moshi.adapter(FormData.Component.Logic.Rule.RuleValue::class.java, emptySet(), "value")

  /**
   * Capacity 64 fits the result exactly: 21 prefix characters, 42 for the type name and the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(64) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.IsDateBefore").append(')') }

  override fun fromJson(reader: JsonReader): FormData.Component.Logic.Rule.IsDateBefore {
    var key: String? = null
    var value_: FormData.Component.Logic.Rule.RuleValue? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        // For input {"value":...,"key":"k"} this branch runs before the "key" branch; field order
        // does not matter because the rule is built only after the loop.
        1 -> value_ = ruleValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
            "value", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Closing the object before validating means trailing unknown fields are consumed even when a
    // missing-property error follows.
    reader.endObject()
    return FormData.Component.Logic.Rule.IsDateBefore(
        key = key ?: throw Util.missingProperty("key", "key", reader),
        value = value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FormData.Component.Logic.Rule.IsDateBefore?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("value")
    ruleValueAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
