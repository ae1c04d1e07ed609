/*
 * Converts IsDateWithin to and from a JSON object with a string "key" and a "value" typed as the
 * RelativeDateValue subtype. Both fields are required and non-null, unknown names are skipped, and
 * writing always emits "key" then "value".
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_Component_Logic_Rule_IsDateWithinJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormData.Component.Logic.Rule.IsDateWithin>() {
  private val options: JsonReader.Options = JsonReader.Options.of("key", "value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  /**
   * Typed to RelativeDateValue instead of the broader RuleValue used by the before and after
   * rules, so this field can only hold a relative date value.
   */
  private val relativeDateValueAdapter:
      JsonAdapter<FormData.Component.Logic.Rule.RuleValue.RelativeDateValue> =
      moshi.adapter(FormData.Component.Logic.Rule.RuleValue.RelativeDateValue::class.java,
      emptySet(), "value")

  override fun toString(): String = buildString(64) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.IsDateWithin").append(')') }

  override fun fromJson(reader: JsonReader): FormData.Component.Logic.Rule.IsDateWithin {
    var key: String? = null
    var value_: FormData.Component.Logic.Rule.RuleValue.RelativeDateValue? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        // A JSON null and an absent field give different errors: a null raises unexpectedNull
        // naming value__, while an absent field is caught after the loop by missingProperty.
        1 -> value_ = relativeDateValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
            "value", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FormData.Component.Logic.Rule.IsDateWithin(
        key = key ?: throw Util.missingProperty("key", "key", reader),
        value = value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  /**
   * The null check must come first because value_.key and value_.value are read below; a caller
   * that needs to write null must wrap this adapter with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: FormData.Component.Logic.Rule.IsDateWithin?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("value")
    relativeDateValueAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
