/*
 * Converts between JSON objects and Predecessor. fromJson accepts the four keys in any order and
 * skips unknown ones. Only rowId must be present and non-null; the other three become null whether
 * they are absent or explicitly null. toJson writes all four keys in a fixed order, handing lag to
 * whatever adapter Moshi resolves for ObjectValue.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PredecessorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Predecessor>() {
  private val options: JsonReader.Options = JsonReader.Options.of("rowId", "rowNumber", "type", "lag")

  /**
   * The primitive long adapter is used for rowId, the one required field.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "rowId")

  /**
   * javaObjectType requests the boxed Long adapter, which reads a JSON null rowNumber as null
   * instead of failing.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "rowNumber")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "type")

  private val nullableObjectValueAdapter: JsonAdapter<ObjectValue?> =
      moshi.adapter(ObjectValue::class.java, emptySet(), "lag")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("Predecessor").append(')') }

  override fun fromJson(reader: JsonReader): Predecessor = reader.run {
    beginObject()
    var rowId: Long? = null
    var rowNumber: Long? = null
    var type: String? = null
    var lag: ObjectValue? = null
    while (hasNext()) {
      when (selectName(this@PredecessorJsonAdapter.options)) {
        // A JSON null rowId raises unexpectedNull here. An absent rowId raises missingProperty
        // when the object is built.
        0 -> rowId = this@PredecessorJsonAdapter.longAdapter.fromJson(this) ?: throw
            Util.unexpectedNull("rowId", "rowId", this)
        1 -> rowNumber = this@PredecessorJsonAdapter.nullableLongAdapter.fromJson(this)
        2 -> type = this@PredecessorJsonAdapter.nullableStringAdapter.fromJson(this)
        // The shape of lag depends on the ObjectValue adapter Moshi supplies; a JSON null gives a
        // null lag.
        3 -> lag = this@PredecessorJsonAdapter.nullableObjectValueAdapter.fromJson(this)
        -1 -> {
          // Unknown name, skip it.
          skipName()
          skipValue()
        }
      }
    }
    endObject()
    // For example, {"rowId": 7} yields Predecessor(7, null, null, null).
    Predecessor(
        rowId = rowId ?: throw Util.missingProperty("rowId", "rowId", this),
        rowNumber = rowNumber,
        type = type,
        lag = lag
    )
  }

  /**
   * A null value throws instead of writing JSON null; nullable positions need the adapter wrapped
   * with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: Predecessor?): Unit {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rowId")
    longAdapter.toJson(writer, value.rowId)
    writer.name("rowNumber")
    nullableLongAdapter.toJson(writer, value.rowNumber)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("lag")
    nullableObjectValueAdapter.toJson(writer, value.lag)
    writer.endObject()
  }
}
