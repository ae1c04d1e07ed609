/*
 * Converts IsDateAfter to and from a JSON object with a string "key" and a "value" handled by the
 * RuleValue adapter from Moshi, so the JSON form of that value is decided by that adapter, not
 * here. Parsing loops over names, routes each to its adapter by index and skips unknown names. It
 * builds the rule only when both fields were seen with non-null values.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_Component_Logic_Rule_IsDateAfterJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormData.Component.Logic.Rule.IsDateAfter>() {
  private val options: JsonReader.Options = JsonReader.Options.of("key", "value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  /**
   * Declared as the RuleValue type rather than a subtype, unlike the IsDateWithin adapter, which
   * pins the field to RelativeDateValue.
   */
  private val ruleValueAdapter: JsonAdapter<FormData.Component.Logic.Rule.RuleValue> =
      moshi.adapter(FormData.Component.Logic.Rule.RuleValue::class.java, emptySet(), "value")

  override fun toString(): String = buildString(63) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.IsDateAfter").append(')') }

  override fun fromJson(reader: JsonReader): FormData.Component.Logic.Rule.IsDateAfter {
    var key: String? = null
    var value_: FormData.Component.Logic.Rule.RuleValue? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        // A JSON null here fails at once with property name value__ and JSON name value, which is
        // a different error from the missing-field one raised after the loop.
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
    return FormData.Component.Logic.Rule.IsDateAfter(
        key = key ?: throw Util.missingProperty("key", "key", reader),
        value = value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FormData.Component.Logic.Rule.IsDateAfter?) {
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
