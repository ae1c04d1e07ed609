/*
 * Converts a ContainsRule to and from a JSON object with a string key and a value field read as a
 * RuleValue.StringValue. Each field goes through its own adapter from the Moshi instance passed
 * in. fromJson collects both fields into nullable locals in whatever order they appear and skips
 * unknown names. It builds the rule only after the object is closed, so both fields can be
 * checked, and toJson writes key before value.
 */
package com.cytefen.android.apiclientprovider.dto

import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.ContainsRule
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_Component_Logic_Rule_ContainsRuleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ContainsRule>() {
  /**
   * Index 0 of this table selects key and index 1 selects value, and selectName returns -1 for any
   * other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  private val stringValueAdapter:
      JsonAdapter<FormData.Component.Logic.Rule.RuleValue.StringValue> =
      moshi.adapter(FormData.Component.Logic.Rule.RuleValue.StringValue::class.java, emptySet(),
      "value")

  override fun toString(): String = buildString(64) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.ContainsRule").append(')')
    }

  override fun fromJson(reader: JsonReader): ContainsRule {
    var key: String? = null
    var value_: FormData.Component.Logic.Rule.RuleValue.StringValue? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          key =
              stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        }
        1 -> {
          // A null value throws immediately, and a second value field overwrites the first.
          value_ =
              stringValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
                  reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both fields are required: if either is absent, as in {"key":"a"}, parsing ends in a
    // missing-property error rather than a default.
    return ContainsRule(
        key = key ?: throw Util.missingProperty("key", "key", reader),
        value = value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ContainsRule?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("value")
    stringValueAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
