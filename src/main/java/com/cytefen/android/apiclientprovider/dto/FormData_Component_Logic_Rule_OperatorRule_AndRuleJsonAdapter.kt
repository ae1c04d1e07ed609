/*
 * Serializes AndRule as a JSON object whose "predicates" array holds the rules kept in the Kotlin
 * property rules. Parsing uses one list adapter from Moshi for a List of Rule, so each element
 * goes through the adapter Moshi provides for Rule. Names other than "predicates" are skipped, and
 * a null or missing array throws.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class FormData_Component_Logic_Rule_OperatorRule_AndRuleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormData.Component.Logic.Rule.OperatorRule.AndRule>() {
  private val options: JsonReader.Options = JsonReader.Options.of("predicates")

  /**
   * Types.newParameterizedType keeps the element type, which a plain List class reference would
   * lose to erasure, so Moshi can choose the Rule adapter for the elements.
   */
  private val listOfRuleAdapter: JsonAdapter<List<FormData.Component.Logic.Rule>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      FormData.Component.Logic.Rule::class.java), emptySet(), "rules")

  override fun toString(): String = buildString(72) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.OperatorRule.AndRule")
      append(')') }

  override fun fromJson(reader: JsonReader): FormData.Component.Logic.Rule.OperatorRule.AndRule {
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
    // An empty JSON array passes both checks and yields an AndRule with an empty list; only null
    // or absence throws.
    return FormData.Component.Logic.Rule.OperatorRule.AndRule(
        rules = rules ?: throw Util.missingProperty("rules", "predicates", reader)
    )
  }

  override
      fun toJson(writer: JsonWriter, value_: FormData.Component.Logic.Rule.OperatorRule.AndRule?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("predicates")
    listOfRuleAdapter.toJson(writer, value_.rules)
    writer.endObject()
  }
}
