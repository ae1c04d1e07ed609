/*
 * Reads and writes WorkAppData.CardSettings, an object with two optional numbers: viewByColumnId
 * as a Long and level as an Int. Neither field is required, so an empty object {} decodes to
 * settings with both values null, and unknown keys are skipped.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class WorkAppData_CardSettingsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WorkAppData.CardSettings>() {
  private val options: JsonReader.Options = JsonReader.Options.of("viewByColumnId", "level")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "viewByColumnId")

  /**
   * Because level is read through the Int adapter, a value with a fraction or outside the Int
   * range fails instead of being truncated.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "level")

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("WorkAppData.CardSettings").append(')') }

  override fun fromJson(reader: JsonReader): WorkAppData.CardSettings {
    reader.beginObject()
    var viewByColumnId: Long? = null
    var level: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> viewByColumnId = nullableLongAdapter.fromJson(reader)
        1 -> level = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return WorkAppData.CardSettings(
        viewByColumnId = viewByColumnId,
        level = level
    )
  }

  override fun toJson(writer: JsonWriter, value_: WorkAppData.CardSettings?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("viewByColumnId")
    nullableLongAdapter.toJson(writer, value_.viewByColumnId)
    writer.name("level")
    nullableIntAdapter.toJson(writer, value_.level)
    writer.endObject()
  }
}
