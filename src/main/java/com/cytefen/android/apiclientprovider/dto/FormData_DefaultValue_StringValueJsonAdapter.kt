/*
 * Reads and writes StringValue as a JSON object with one required string key, "value". The decoder
 * checks each key against a one-entry name table, keeps the last string seen for that key, and
 * builds StringValue only after the closing brace. The encoder always emits exactly that one key.
 */
package com.cytefen.android.apiclientprovider.dto

import com.cytefen.android.apiclientprovider.dto.FormData.DefaultValue.StringValue
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

/**
 * ```
 * data class StringValue(val value: String)
 * ```
 *
 * ```
 * "value": "123"
 * ```
 */
public class FormData_DefaultValue_StringValueJsonAdapter(moshi: Moshi) :
    JsonAdapter<StringValue>() {
  /**
   * 55 is the exact length: 21 for the prefix, 33 for "FormData.DefaultValue.StringValue" and 1
   * for ")".
   */
  public override fun toString(): String = buildString(55) {
    append("GeneratedJsonAdapter(").append("FormData.DefaultValue.StringValue").append(')')
  }

  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "value")

  public override fun fromJson(reader: JsonReader): StringValue {
    var value: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          // A JSON null for "value" fails right here, so "value": null and a missing key raise
          // different errors.
          value = stringAdapter.fromJson(reader) ?: throw unexpectedNull("value__", "value",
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
    return StringValue(
        value = value ?: throw missingProperty("value__", "value", reader)
    )
  }

  /**
   * A null argument throws. Callers that may hold null must use the nullSafe() wrapper, which
   * writes a JSON null instead.
   */
  public override fun toJson(writer: JsonWriter, value_: StringValue?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    stringAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
