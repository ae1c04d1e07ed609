/*
 * Reads and writes AbstractDateTimeObjectValue as a JSON object with a single numeric "value" key,
 * handing the number to Moshi's primitive long adapter. fromJson ignores unknown keys and fails
 * when "value" is null or absent. toJson writes only the "value" key.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress(
  "DEPRECATION",
  "ArrayInDataClass",
  "RedundantVisibilityModifier",
  "UNCHECKED_CAST",
)
internal class AbstractDateTimeObjectValueJsonAdapter(moshi: Moshi) : JsonAdapter<AbstractDateTimeObjectValue>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "value")

  /**
   * The capacity of 49 is the exact length of the built string.
   */
  public override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("AbstractDateTimeObjectValue").append(')') }

  public override fun fromJson(reader: JsonReader): AbstractDateTimeObjectValue {
    var value__: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for "value" and -1 for any other key. If "value" appears twice, the
      // later one overwrites the earlier.
      when (reader.selectName(options)) {
        0 -> value__ = longAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("value__", "value", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An empty object {} gets here with value__ still null, so it fails as a missing property.
    return AbstractDateTimeObjectValue(
        value = value__ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: AbstractDateTimeObjectValue?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    longAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
