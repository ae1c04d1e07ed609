/*
 * Reads and writes UnknownWidgetContent as a JSON object with two optional string keys. Any other
 * key in the input is skipped along with its value, so an object of any shape parses without
 * error.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UnknownWidgetContentJsonAdapter(moshi: Moshi) : JsonAdapter<UnknownWidgetContent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "backgroundColor")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "type")

  /**
   * Capacity 42 is 21 prefix characters, 20 for the class name and a closing parenthesis.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("UnknownWidgetContent").append(')')
  }

  override fun fromJson(reader: JsonReader): UnknownWidgetContent {
    var type: String? = null
    var backgroundColor: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = nullableStringAdapter.fromJson(reader)
        1 -> backgroundColor = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Keys that are absent or null leave their locals null, so an empty object yields both fields
    // null.
    return UnknownWidgetContent(type = type, backgroundColor = backgroundColor)
  }

  override fun toJson(writer: JsonWriter, `value`: UnknownWidgetContent?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Both keys are always named, and for a null value the writer's serializeNulls setting decides
    // whether the key appears.
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("backgroundColor")
    nullableStringAdapter.toJson(writer, value.backgroundColor)
    writer.endObject()
  }
}
