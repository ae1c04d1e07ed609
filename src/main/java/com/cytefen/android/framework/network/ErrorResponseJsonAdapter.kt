/*
 * Reads and writes ErrorResponse JSON through Moshi. It uses one shared nullable-string adapter
 * for message and refId and an Int adapter for errorCode. fromJson accepts keys in any order and
 * skips unknown ones, while toJson always writes message, errorCode and refId in that order.
 */
package com.cytefen.android.framework.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ErrorResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ErrorResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("message", "errorCode", "refId")

  private val nullableStringAdapter: JsonAdapter<String?> =
    moshi.adapter(String::class.java, emptySet(), "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "errorCode")

  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ErrorResponse").append(')') }

  public override fun fromJson(reader: JsonReader): ErrorResponse {
    var message: String? = null
    var errorCode: Int? = null
    var refId: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> message = nullableStringAdapter.fromJson(reader)
        // An explicit null for errorCode throws right away, while a missing errorCode key is
        // caught only after the object ends.
        1 -> errorCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorCode",
            "errorCode", reader)

        2 -> refId = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ErrorResponse(
        message = message,
        errorCode = errorCode ?: throw Util.missingProperty("errorCode", "errorCode", reader),
        refId = refId
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ErrorResponse?) {
    // A null ErrorResponse is refused; callers that want a JSON null must wrap this adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("errorCode")
    intAdapter.toJson(writer, value_.errorCode)
    writer.name("refId")
    nullableStringAdapter.toJson(writer, value_.refId)
    writer.endObject()
  }
}
