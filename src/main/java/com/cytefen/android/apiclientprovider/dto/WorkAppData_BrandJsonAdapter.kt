/*
 * Reads and writes WorkAppData.Brand as a JSON object of four optional fields: three strings, plus
 * brandColor, an Int that passes through the adapter Moshi holds for the HexColor qualifier. Every
 * field may be absent or null, so decoding never fails on a missing key, and unknown keys are
 * skipped.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class WorkAppData_BrandJsonAdapter(moshi: Moshi) : JsonAdapter<WorkAppData.Brand>() {
  private val options: JsonReader.Options = JsonReader.Options.of("appLogo", "appImage", "appIcon",
      "brandColor")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "appLogo")

  /**
   * Passing the HexColor annotation makes Moshi pick the conversion registered for that qualifier
   * instead of the plain Int one. Without such a registration, the lookup fails when this adapter
   * is constructed.
   */
  private val nullableIntAtHexColorAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, setOf(WorkAppData.HexColor()),
      "brandColor")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("WorkAppData.Brand").append(')') }

  override fun fromJson(reader: JsonReader): WorkAppData.Brand {
    reader.beginObject()
    var appLogo: String? = null
    var appImage: String? = null
    var appIcon: String? = null
    var brandColor: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value, so the last occurrence in the object wins.
        0 -> appLogo = nullableStringAdapter.fromJson(reader)
        1 -> appImage = nullableStringAdapter.fromJson(reader)
        2 -> appIcon = nullableStringAdapter.fromJson(reader)
        3 -> brandColor = nullableIntAtHexColorAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return WorkAppData.Brand(
        appLogo = appLogo,
        appImage = appImage,
        appIcon = appIcon,
        brandColor = brandColor
    )
  }

  override fun toJson(writer: JsonWriter, value_: WorkAppData.Brand?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("appLogo")
    nullableStringAdapter.toJson(writer, value_.appLogo)
    writer.name("appImage")
    nullableStringAdapter.toJson(writer, value_.appImage)
    writer.name("appIcon")
    nullableStringAdapter.toJson(writer, value_.appIcon)
    writer.name("brandColor")
    nullableIntAtHexColorAdapter.toJson(writer, value_.brandColor)
    writer.endObject()
  }
}
