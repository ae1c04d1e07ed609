/*
 * Converts a HasNoneOfRule to and from a JSON object with a string key and a values field parsed
 * as a RuleValueArray. fromJson fills nullable locals in any order. It throws at once on an
 * explicit null and after endObject on an absent field. toJson emits key and then values.
 */
package com.cytefen.android.apiclientprovider.dto

import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.HasNoneOfRule
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.RuleValueArray
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_Component_Logic_Rule_HasNoneOfRuleJsonAdapter(moshi: Moshi) :
    JsonAdapter<HasNoneOfRule>() {
  private val options: JsonReader.Options = JsonReader.Options.of("key", "values")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  private val ruleValueArrayAdapter: JsonAdapter<RuleValueArray> =
      moshi.adapter(RuleValueArray::class.java, emptySet(), "value")

  override fun toString(): String = buildString(65) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.HasNoneOfRule").append(')')
    }

  override fun fromJson(reader: JsonReader): HasNoneOfRule {
    var key: String? = null
    // This stays null until a values field is read, which lets the missing-property check after
    // the loop detect an absent field.
    var value_: RuleValueArray? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          key =
              stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        }
        1 -> {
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
    // For input {"key":"a"} the loop fills only key, so construction fails at the value check with
    // a missing-property error naming values.
    return HasNoneOfRule(
        key = key ?: throw Util.missingProperty("key", "key", reader),
        value = value_ ?: throw Util.missingProperty("value__", "values", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: HasNoneOfRule?) {
    // A null value is rejected here; wrapping this adapter with nullSafe() makes a null write as
    // JSON null.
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
