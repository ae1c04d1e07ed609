/*
 * Converts IsExactlyRule values to and from a JSON object holding a string "key" and a "values"
 * entry. Each field goes through an adapter obtained from the supplied Moshi. fromJson reads the
 * fields in any order into local nullable slots and builds the rule only after the whole object is
 * consumed, so absent or null fields end in exceptions rather than defaults. toJson writes the
 * same two names back, always key first and then values.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class FormData_Component_Logic_Rule_IsExactlyRuleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormData.Component.Logic.Rule.IsExactlyRule>() {
  /**
   * Index 0 matches "key" and index 1 matches "values"; these are the numbers the when branches in
   * fromJson switch on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "values")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  private val ruleValueArrayAdapter: JsonAdapter<FormData.Component.Logic.Rule.RuleValueArray> =
      moshi.adapter(FormData.Component.Logic.Rule.RuleValueArray::class.java, emptySet(), "value")

  override fun toString(): String = buildString(65) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.IsExactlyRule")
      append(')') }

  override fun fromJson(reader: JsonReader): FormData.Component.Logic.Rule.IsExactlyRule {
    reader.beginObject()
    var key: String? = null
    var value_: FormData.Component.Logic.Rule.RuleValueArray? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key",
            reader)
        // The JSON name "values" fills the Kotlin property value; if the name appears twice, the
        // later occurrence overwrites the earlier one.
        1 -> value_ = ruleValueArrayAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
            "values", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FormData.Component.Logic.Rule.IsExactlyRule(
        key = key ?: throw Util.missingProperty("key", "key", reader),
        value = value_ ?: throw Util.missingProperty("value__", "values", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FormData.Component.Logic.Rule.IsExactlyRule?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("values")
    ruleValueArrayAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
