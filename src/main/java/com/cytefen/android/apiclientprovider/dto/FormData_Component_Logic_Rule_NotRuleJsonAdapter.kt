/*
 * Converts NotRule to and from a JSON object whose single field "predicate" carries another rule,
 * stored in the Kotlin property rule. The nested rule is read and written by whatever adapter the
 * Moshi instance resolves for the Rule type. One NotRule can therefore wrap further rules to any
 * depth the input nests.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class FormData_Component_Logic_Rule_NotRuleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormData.Component.Logic.Rule.NotRule>() {
  private val options: JsonReader.Options = JsonReader.Options.of("predicate")

  private val ruleAdapter: JsonAdapter<FormData.Component.Logic.Rule> =
      moshi.adapter(FormData.Component.Logic.Rule::class.java, emptySet(), "rule")

  override fun toString(): String = buildString(59) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.NotRule").append(')')
      }

  override fun fromJson(reader: JsonReader): FormData.Component.Logic.Rule.NotRule {
    reader.beginObject()
    var rule: FormData.Component.Logic.Rule? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for "predicate" throws here at once, while an object lacking "predicate"
        // altogether throws later from the missingProperty check.
        0 -> rule = ruleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rule", "predicate",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FormData.Component.Logic.Rule.NotRule(
        rule = rule ?: throw Util.missingProperty("rule", "predicate", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FormData.Component.Logic.Rule.NotRule?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("predicate")
    ruleAdapter.toJson(writer, value_.rule)
    writer.endObject()
  }
}
