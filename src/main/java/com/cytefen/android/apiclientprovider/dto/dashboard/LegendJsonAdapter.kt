/*
 * Reads and writes Legend as a JSON object with Moshi, collecting fields in any order before
 * constructing Legend after the closing brace. legendFontColor and legendFormat tolerate absence
 * or null and share one nullable string adapter. location is handed to the Location adapter and
 * must be present and non-null.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LegendJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Legend>() {
  /**
   * Indexes follow this order: legendFontColor 0, legendFormat 1, location 2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("legendFontColor", "legendFormat",
      "location")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "legendFontColor")

  /**
   * Parsing is delegated to whatever adapter this Moshi instance supplies for Location.
   */
  private val locationAdapter: JsonAdapter<Location> =
      moshi.adapter<Location>(Location::class.java, emptySet(), "location")

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Legend").append(')') }

  override fun fromJson(reader: JsonReader): Legend {
    var legendFontColor: String? = null
    var legendFormat: String? = null
    var location: Location? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          legendFontColor = nullableStringAdapter.fromJson(reader)
        }
        1 -> {
          legendFormat = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          // An explicit JSON null is rejected here at once with unexpectedNull, unlike an absent
          // key, which fails later with missingProperty.
          location = locationAdapter.fromJson(reader)
          if (location == null) {
            throw Util.unexpectedNull("location", "location", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An input such as {"legendFormat":"%"} reaches this point with location null and throws
    // missingProperty.
    return Legend(
        legendFontColor = legendFontColor,
        legendFormat = legendFormat,
        location = location ?: throw Util.missingProperty("location", "location", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Legend?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("legendFontColor")
    nullableStringAdapter.toJson(writer, value_.legendFontColor)
    writer.name("legendFormat")
    nullableStringAdapter.toJson(writer, value_.legendFormat)
    writer.name("location")
    locationAdapter.toJson(writer, value_.location)
    writer.endObject()
  }
}
