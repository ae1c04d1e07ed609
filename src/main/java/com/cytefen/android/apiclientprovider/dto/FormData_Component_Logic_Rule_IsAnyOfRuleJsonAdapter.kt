/*
 * Converts IsAnyOfRule objects to and from JSON objects holding a string "key" and a "values"
 * entry, passing each field to an adapter obtained from the Moshi instance at construction.
 * Reading accepts the fields in any order and skips unknown names. It checks for missing fields
 * only after the object is closed. Writing always emits "key" then "values", so the JSON name
 * "values" maps to the Kotlin property value.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_Component_Logic_Rule_IsAnyOfRuleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormData.Component.Logic.Rule.IsAnyOfRule>() {
  /**
   * selectName returns positions in this list, so 0 means "key" and 1 means "values"; reordering
   * the list requires changing the when branches to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "values")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  private val ruleValueArrayAdapter: JsonAdapter<FormData.Component.Logic.Rule.RuleValueArray> =
      moshi.adapter(FormData.Component.Logic.Rule.RuleValueArray::class.java, emptySet(), "value")

  /**
   * The capacity 63 is the exact length of the result: 21 characters of prefix, 41 for the type
   * name and one closing parenthesis.
   */
  override fun toString(): String = buildString(63) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.IsAnyOfRule").append(')') }

  override fun fromJson(reader: JsonReader): FormData.Component.Logic.Rule.IsAnyOfRule {
    var key: String? = null
    var value_: FormData.Component.Logic.Rule.RuleValueArray? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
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
    return FormData.Component.Logic.Rule.IsAnyOfRule(
        key = key ?: throw Util.missingProperty("key", "key", reader),
        value = value_ ?: throw Util.missingProperty("value__", "values", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FormData.Component.Logic.Rule.IsAnyOfRule?) {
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
