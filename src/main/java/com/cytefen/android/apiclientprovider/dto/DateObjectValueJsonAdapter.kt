/*
 * Converts between a DateObjectValue and a JSON object whose "value" key holds a number. fromJson
 * walks every key, keeps the long found under "value", skips any other key, and builds the result
 * only if that key appeared. toJson writes the same one-key object back. Both directions share one
 * long adapter taken from the Moshi instance passed in.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * A JsonAdapter for DateObjectValue that Moshi will use.
 */
class DateObjectValueJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DateObjectValue>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "value")

  /**
   * The capacity 37 is the exact result length: 21 for the prefix, 15 for "DateObjectValue" and 1
   * for ')'.
   */
  override fun toString(): String =
    buildString(37) { append("GeneratedJsonAdapter(").append("DateObjectValue").append(')') }

  /**
   * A repeated "value" key overwrites the earlier one, so {"value":1,"value":2} yields 2.
   */
  override fun fromJson(reader: JsonReader): DateObjectValue {
    var value: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives 0 for "value", or -1 for an unknown key, which it leaves unread; that is
      // why skipName comes before skipValue.
      when (reader.selectName(options)) {
        0 -> {
          value = longAdapter.fromJson(reader)
          if (value == null) {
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
    return DateObjectValue(
      value = value ?: throw Util.missingProperty("value__", "value", reader),
    )
  }

  override fun toJson(
    writer: JsonWriter,
    value_: DateObjectValue?,
  ) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    longAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
