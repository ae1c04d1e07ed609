/*
 * Reads and writes WorkAppData.ContentConfiguration, a JSON object whose type string is required,
 * while the Long columnId and the string label are optional. Three separate adapters are taken
 * from Moshi once. fromJson walks the keys in whatever order they arrive, skipping any it does not
 * know, and checks for type only after the object closes.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WorkAppData_ContentConfigurationJsonAdapter(moshi: Moshi) :
    JsonAdapter<WorkAppData.ContentConfiguration>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "columnId", "label")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "columnId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "label")

  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("WorkAppData.ContentConfiguration").append(')') }

  override fun fromJson(reader: JsonReader): WorkAppData.ContentConfiguration {
    reader.beginObject()
    var type: String? = null
    var columnId: Long? = null
    var label: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // {"type": null} fails here as an unexpected null, whereas {"label": "x"} with no type
        // fails later as a missing property.
        0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        1 -> columnId = nullableLongAdapter.fromJson(reader)
        2 -> label = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return WorkAppData.ContentConfiguration(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        columnId = columnId,
        label = label
    )
  }

  override fun toJson(writer: JsonWriter, value_: WorkAppData.ContentConfiguration?) {
    // Only the outer object is rejected when null. A null columnId or label goes to the nullable
    // adapters, which write a JSON null that the writer may drop when it does not serialize nulls.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("columnId")
    nullableLongAdapter.toJson(writer, value_.columnId)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value_.label)
    writer.endObject()
  }
}
