/*
 * Reads and writes RelativeDateValue.Value, whose only property, offset, appears in JSON as an
 * integer under the key "value". fromJson keeps the last "value" it sees and fails if that value
 * is null or absent.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_Component_Logic_Rule_RuleValue_RelativeDateValue_ValueJsonAdapter(moshi: Moshi) : JsonAdapter<FormData.Component.Logic.Rule.RuleValue.RelativeDateValue.Value>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  /**
   * The name "offset" passed here refers to the Kotlin property, while the JSON key matched in
   * options stays "value".
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "offset")

  override fun toString(): String = buildString(85) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.RuleValue.RelativeDateValue.Value").append(')') }

  override fun fromJson(reader: JsonReader):
      FormData.Component.Logic.Rule.RuleValue.RelativeDateValue.Value {
    var offset: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // For input {"value": -3}, offset becomes -3. A null there throws instead.
        0 -> offset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offset", "value",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FormData.Component.Logic.Rule.RuleValue.RelativeDateValue.Value(
        offset ?: throw Util.missingProperty("offset", "value", reader)
    )
  }

  override fun toJson(writer: JsonWriter,
      value_: FormData.Component.Logic.Rule.RuleValue.RelativeDateValue.Value?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    // offset is written under the key "value", so output from toJson reads back through fromJson
    // unchanged.
    intAdapter.toJson(writer, value_.offset)
    writer.endObject()
  }
}
