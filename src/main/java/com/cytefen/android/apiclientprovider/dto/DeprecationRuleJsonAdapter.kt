/*
 * Converts a DeprecationRule to and from a JSON object with the keys "type", "date", "value" and
 * "rule". fromJson stores each key in a nullable local as it appears and skips keys it does not
 * know. After the closing brace it throws for any of the four still unset, so every field is
 * required. toJson writes all four in a fixed order. The three string fields share one string
 * adapter and the date uses a long adapter, both fetched from the given Moshi at construction.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * A JsonAdapter for DeprecationRule that Moshi will use.
 */
@Suppress("ComplexProperty:2000", "MagicNumber:2000")
class DeprecationRuleJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DeprecationRule>() {
  /**
   * The order here sets the indices that the when branches test: "type" is 0, "date" 1, "value" 2
   * and "rule" 3. Reordering this list without changing the branches would store values in the
   * wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "date", "value", "rule")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "date")

  /**
   * 37 is the result length: 21 for the prefix, 15 for "DeprecationRule" and 1 for ')'.
   */
  override fun toString(): String =
    buildString(37) { append("GeneratedJsonAdapter(").append("DeprecationRule").append(')') }

  override fun fromJson(reader: JsonReader): DeprecationRule {
    var type: String? = null
    var date: Long? = null
    var value: String? = null
    var rule: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key that appears twice keeps its last value; for example, {"date":5,"date":9} leaves
      // date at 9.
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader)
          if (type == null) {
            throw Util.unexpectedNull("type", "type", reader)
          }
        }

        1 -> {
          date = longAdapter.fromJson(reader)
          if (date == null) {
            throw Util.unexpectedNull("date", "date", reader)
          }
        }

        2 -> {
          value = stringAdapter.fromJson(reader)
          if (value == null) {
            throw Util.unexpectedNull("value__", "value", reader)
          }
        }

        3 -> {
          rule = stringAdapter.fromJson(reader)
          if (rule == null) {
            throw Util.unexpectedNull("rule", "rule", reader)
          }
        }

        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The elvis checks run in field order, so the error names the first absent key. An object
    // lacking both "date" and "rule" reports "date".
    return DeprecationRule(
      type = type ?: throw Util.missingProperty("type", "type", reader),
      date = date ?: throw Util.missingProperty("date", "date", reader),
      value = value ?: throw Util.missingProperty("value__", "value", reader),
      rule = rule ?: throw Util.missingProperty("rule", "rule", reader),
    )
  }

  override fun toJson(
    writer: JsonWriter,
    value_: DeprecationRule?,
  ) {
    // Null input is refused here; callers must wrap the adapter with nullSafe() to write null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("date")
    longAdapter.toJson(writer, value_.date)
    writer.name("value")
    stringAdapter.toJson(writer, value_.value)
    writer.name("rule")
    stringAdapter.toJson(writer, value_.rule)
    writer.endObject()
  }
}
