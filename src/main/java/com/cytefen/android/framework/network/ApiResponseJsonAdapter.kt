/*
 * Converts ApiResponse objects to and from JSON with Moshi, for whatever payload type T the single
 * supplied Type describes. Construction checks the type count, then builds one delegate adapter
 * per field. fromJson and toJson both go through these delegates. Fields are read in any order but
 * written in a fixed order.
 */
package com.cytefen.android.framework.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

public class ApiResponseJsonAdapter<T : Any>(
  moshi: Moshi,
  types: Array<out Type>
) : JsonAdapter<ApiResponse<T>>() {
  init {
    // Exactly one Type must be given, since ApiResponse has one type parameter; a wrong count
    // fails here before types[0] is used for the result adapter.
    if (types.size != 1) {
      val message = "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
      throw IllegalArgumentException(message)
    }
  }

  /**
   * selectName returns the index of the key in this list, 0 to 2, or -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("message", "resultCode", "result")

  private val nullableStringAdapter: JsonAdapter<String?> =
    moshi.adapter(String::class.java, emptySet(), "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "resultCode")

  private val nullableTNullableAnyAdapter: JsonAdapter<T?> =
    moshi.adapter(types[0], emptySet(), "result")

  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ApiResponse").append(')') }

  public override fun fromJson(reader: JsonReader): ApiResponse<T> {
    var message: String? = null
    var resultCode: Int? = null
    var result: T? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> message = nullableStringAdapter.fromJson(reader)
        // An explicit JSON null for resultCode is rejected at once, because the field is a
        // non-null Int.
        1 -> resultCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resultCode",
            "resultCode", reader)

        2 -> result = nullableTNullableAnyAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A resultCode key that never appeared leaves the local null and throws here, while a missing
    // message or result simply stays null.
    return ApiResponse<T>(
        message = message,
        resultCode = resultCode ?: throw Util.missingProperty("resultCode", "resultCode", reader),
        result = result
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ApiResponse<T>?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("resultCode")
    intAdapter.toJson(writer, value_.resultCode)
    writer.name("result")
    nullableTNullableAnyAdapter.toJson(writer, value_.result)
    writer.endObject()
  }
}
