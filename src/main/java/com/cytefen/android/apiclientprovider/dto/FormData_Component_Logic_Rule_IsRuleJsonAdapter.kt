/*
 * Maps IsRule to a JSON object with a string "key" and a single "value", while the other rule
 * types in this package use an array-valued "values" as their second field. fromJson gathers both
 * fields in any order, skips unknown names, and constructs the rule only when both were present
 * and non-null. toJson writes key then value and refuses a null rule.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class FormData_Component_Logic_Rule_IsRuleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormData.Component.Logic.Rule.IsRule>() {
  private val options: JsonReader.Options = JsonReader.Options.of("key", "value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  /**
   * This is a single RuleValue adapter, so a "values" array sent to this rule is not read. That
   * name falls to the unknown branch, value stays null and fromJson throws a missing-property
   * error.
   */
  private val ruleValueAdapter: JsonAdapter<FormData.Component.Logic.Rule.RuleValue> =
      moshi.adapter(FormData.Component.Logic.Rule.RuleValue::class.java, emptySet(), "value")

  override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.IsRule").append(')') }

  override fun fromJson(reader: JsonReader): FormData.Component.Logic.Rule.IsRule {
    reader.beginObject()
    var key: String? = null
    var value_: FormData.Component.Logic.Rule.RuleValue? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key",
            reader)
        1 -> value_ = ruleValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
            "value", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both elvis throws run after endObject, so a missing field is reported only once the object
    // has been fully consumed.
    return FormData.Component.Logic.Rule.IsRule(
        key = key ?: throw Util.missingProperty("key", "key", reader),
        value = value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FormData.Component.Logic.Rule.IsRule?) {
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
