/*
 * Reads and writes IsNoneOfRule as a JSON object with a string "key" and a "values" field, whose
 * content is handled by the RuleValueArray adapter from Moshi. Parsing accepts the two names in
 * any order, ignores names it does not know, and throws if either field is null or absent. Writing
 * rejects a null rule and always emits both names.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class FormData_Component_Logic_Rule_IsNoneOfRuleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormData.Component.Logic.Rule.IsNoneOfRule>() {
  private val options: JsonReader.Options = JsonReader.Options.of("key", "values")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  private val ruleValueArrayAdapter: JsonAdapter<FormData.Component.Logic.Rule.RuleValueArray> =
      moshi.adapter(FormData.Component.Logic.Rule.RuleValueArray::class.java, emptySet(), "value")

  /**
   * Capacity 64 is the exact length of the result: 21 characters of prefix, 42 of type name and
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(64) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.IsNoneOfRule")
      append(')') }

  override fun fromJson(reader: JsonReader): FormData.Component.Logic.Rule.IsNoneOfRule {
    reader.beginObject()
    var key: String? = null
    var value_: FormData.Component.Logic.Rule.RuleValueArray? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key",
            reader)
        1 -> value_ = ruleValueArrayAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
            "values", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its whole value, including nested arrays or objects, leaves
          // the reader at the next name, so extra fields in the input do not break parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FormData.Component.Logic.Rule.IsNoneOfRule(
        key = key ?: throw Util.missingProperty("key", "key", reader),
        value = value_ ?: throw Util.missingProperty("value__", "values", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FormData.Component.Logic.Rule.IsNoneOfRule?) {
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
