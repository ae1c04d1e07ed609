/*
 * Reads and writes IsBlankRule as a JSON object whose single field "key" must be present and
 * non-null; any other names in the input are skipped and never stored.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_Component_Logic_Rule_IsBlankRuleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormData.Component.Logic.Rule.IsBlankRule>() {
  private val options: JsonReader.Options = JsonReader.Options.of("key")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  override fun toString(): String = buildString(63) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.IsBlankRule").append(')') }

  override fun fromJson(reader: JsonReader): FormData.Component.Logic.Rule.IsBlankRule {
    var key: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated "key" is accepted and the last value wins, since each match simply reassigns
        // the local.
        0 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Presence is checked only after endObject, so a missing "key" is reported once the whole
    // object has been consumed.
    reader.endObject()
    return FormData.Component.Logic.Rule.IsBlankRule(
        key = key ?: throw Util.missingProperty("key", "key", reader)
    )
  }

  /**
   * A null rule is rejected rather than written as JSON null, so callers that may pass null need
   * this adapter wrapped with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: FormData.Component.Logic.Rule.IsBlankRule?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.endObject()
  }
}
