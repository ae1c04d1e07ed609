/*
 * Reads and writes a DateTimeObjectValue as a JSON object whose "value" key holds epoch
 * milliseconds. Decoding scans every key, keeps the number under "value", discards any other key
 * with its value, and fails after the closing brace if "value" never appeared. Encoding emits
 * exactly that one key. The long adapter is resolved once from the supplied Moshi and shared by
 * both directions.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * A JsonAdapter for DateTimeObjectValue that Moshi will use.
 */
class DateTimeObjectValueJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DateTimeObjectValue>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "value")

  /**
   * 41 is the exact length: 21 for "GeneratedJsonAdapter(", 19 for the type name and 1 for ')'.
   */
  override fun toString(): String =
    buildString(41) { append("GeneratedJsonAdapter(").append("DateTimeObjectValue").append(')') }

  override fun fromJson(reader: JsonReader): DateTimeObjectValue {
    var epochMs: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Index 0 is the only entry in options; -1 marks an unrecognised key, whose name and value
      // are both skipped to keep the reader on the next key.
      when (reader.selectName(options)) {
        0 -> {
          epochMs = longAdapter.fromJson(reader)
          if (epochMs == null) {
            throw Util.unexpectedNull("value__", "value", reader)
          }
        }

        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DateTimeObjectValue(
      value = epochMs ?: throw Util.missingProperty("value__", "value", reader),
    )
  }

  override fun toJson(
    writer: JsonWriter,
    value_: DateTimeObjectValue?,
  ) {
    // Null is rejected rather than written as JSON null, so callers that need null must wrap this
    // adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    longAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
