/*
 * Reads and writes a WidgetError as a JSON object with errorCode, message and refId. The int goes
 * through an Int adapter, and both strings go through one shared String adapter. fromJson accepts
 * keys in any order and skips unknown ones. It throws if any of the three properties is null or
 * absent. toJson writes the three keys in a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class WidgetErrorJsonAdapter(moshi: Moshi) : JsonAdapter<WidgetError>() {
  /**
   * Indexes 0, 1 and 2 match the branches of fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("errorCode",
      "message",
      "refId")

  /**
   * Reads errorCode as an int, so a number that does not fit an int is rejected by the reader.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "errorCode")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  /**
   * Capacity 33 is 21 prefix characters, 11 for the type name and 1 for the closing parenthesis.
   */
  override fun toString(): String {
    return StringBuilder(33).append("GeneratedJsonAdapter(").append("WidgetError").append(')')
        .toString()
  }

  @SuppressWarnings("JavadocReference")
  override fun fromJson(reader: JsonReader): WidgetError {
    var errorCode: Int? = null
    var message: String? = null
    var refId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // -1 marks a key not in options. A repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> {
          errorCode = intAdapter.fromJson(reader)
          if (errorCode == null) {
            throw Util.unexpectedNull("errorCode", "errorCode", reader)
          }
        }
        1 -> {
          message = stringAdapter.fromJson(reader)
          if (message == null) {
            throw Util.unexpectedNull("message", "message", reader)
          }
        }
        2 -> {
          refId = stringAdapter.fromJson(reader)
          if (refId == null) {
            throw Util.unexpectedNull("refId", "refId", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // All three properties are required. When more than one is absent, the first in the order
    // errorCode, message, refId is the one reported.
    reader.endObject()
    // errorCode, message, refId
    return WidgetError(
        errorCode ?: throw Util.missingProperty("errorCode", "errorCode", reader),
        message ?: throw Util.missingProperty("message", "message", reader),
        refId ?: throw Util.missingProperty("refId", "refId", reader)
    )
  }

  /**
   * Writes every property, since none of them is optional or nullable.
   */
  override fun toJson(writer: JsonWriter, value_: WidgetError?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("errorCode")
    intAdapter.toJson(writer, value_.errorCode)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("refId")
    stringAdapter.toJson(writer, value_.refId)
    writer.endObject()
  }
}
