/*
 * Reads and writes OrRule in the same shape as AndRule: one JSON object whose "predicates" array
 * becomes the Kotlin list rules, read through Moshi's adapter for a List of Rule. Any other name
 * is skipped along with its value. A null or absent array makes fromJson throw instead of
 * producing an OrRule.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class FormData_Component_Logic_Rule_OperatorRule_OrRuleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormData.Component.Logic.Rule.OperatorRule.OrRule>() {
  private val options: JsonReader.Options = JsonReader.Options.of("predicates")

  private val listOfRuleAdapter: JsonAdapter<List<FormData.Component.Logic.Rule>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      FormData.Component.Logic.Rule::class.java), emptySet(), "rules")

  /**
   * Capacity 71 matches the text exactly: 21 characters for the prefix, 49 for the dotted type
   * name and one for the closing parenthesis.
   */
  override fun toString(): String = buildString(71) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.OperatorRule.OrRule")
      append(')') }

  override fun fromJson(reader: JsonReader): FormData.Component.Logic.Rule.OperatorRule.OrRule {
    reader.beginObject()
    var rules: List<FormData.Component.Logic.Rule>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> rules = listOfRuleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rules",
            "predicates", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FormData.Component.Logic.Rule.OperatorRule.OrRule(
        rules = rules ?: throw Util.missingProperty("rules", "predicates", reader)
    )
  }

  override
      /**
       * Writing a null OrRule throws; callers that may hold null need the nullSafe wrapper the
       * message names.
       */
      fun toJson(writer: JsonWriter, value_: FormData.Component.Logic.Rule.OperatorRule.OrRule?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("predicates")
    listOfRuleAdapter.toJson(writer, value_.rules)
    writer.endObject()
  }
}
