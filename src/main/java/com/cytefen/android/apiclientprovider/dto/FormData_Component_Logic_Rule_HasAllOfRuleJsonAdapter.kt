/*
 * Converts a HasAllOfRule to and from a JSON object with a string key and a values field parsed as
 * a RuleValueArray. The JSON name values maps to the constructor property value. Renaming either
 * side means changing the options table, the error names and toJson together. fromJson gathers
 * both fields in any order, skips unknown names and builds the rule after endObject, and toJson
 * writes key and then values.
 */
package com.cytefen.android.apiclientprovider.dto

import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.HasAllOfRule
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.RuleValueArray
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_Component_Logic_Rule_HasAllOfRuleJsonAdapter(moshi: Moshi) :
    JsonAdapter<HasAllOfRule>() {
  private val options: JsonReader.Options = JsonReader.Options.of("key", "values")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  private val ruleValueArrayAdapter: JsonAdapter<RuleValueArray> =
      moshi.adapter(RuleValueArray::class.java, emptySet(), "value")

  /**
   * 64 is the exact length of the result: 21 characters of prefix, 42 for the type name and 1 for
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(64) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.HasAllOfRule").append(')')
    }

  override fun fromJson(reader: JsonReader): HasAllOfRule {
    var key: String? = null
    var value_: RuleValueArray? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          key =
              stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        }
        1 -> {
          // A null array throws immediately, and a repeated values field replaces the earlier one.
          value_ =
              ruleValueArrayAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
                  "values", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return HasAllOfRule(
        key = key ?: throw Util.missingProperty("key", "key", reader),
        value = value_ ?: throw Util.missingProperty("value__", "values", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: HasAllOfRule?) {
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
