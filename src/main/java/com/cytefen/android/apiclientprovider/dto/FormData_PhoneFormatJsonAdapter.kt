/*
 * Converts PhoneFormat to and from a JSON object with four required string keys: region,
 * displayName, icon and format. One String adapter, obtained once from Moshi, serves all four
 * fields in both directions. Decoding accepts the keys in any order, puts each into a nullable
 * local variable, and checks after the closing brace that all four arrived. Encoding writes them
 * in the fixed order region, displayName, icon, format.
 */
package com.cytefen.android.apiclientprovider.dto

import com.cytefen.android.apiclientprovider.dto.FormData.PhoneFormat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

/**
 * ```
 * data class PhoneFormat(
 *   val region: String,
 *   val displayName: String,
 *   val icon: String,
 *   val format: String
 * )
 * ```
 *
 * ```
 * {
 *   "region": "US",
 *   "displayName": "United States",
 *   "icon": "...",
 *   "format": "(XXX) XXX-XXXX"
 * }
 * ```
 */
public class FormData_PhoneFormatJsonAdapter(moshi: Moshi) : JsonAdapter<PhoneFormat>() {
  public override fun toString(): String = buildString(42) {
    append("GeneratedJsonAdapter(").append("FormData.PhoneFormat").append(')')
  }

  /**
   * The order of this table sets the branch numbers below: 0 region, 1 displayName, 2 icon, 3
   * format.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("region", "displayName", "icon", "format")

  /**
   * The adapter is created with "region" as its field name, but it is shared by all four string
   * fields.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "region")

  public override fun fromJson(reader: JsonReader): PhoneFormat {
    var region: String? = null
    var displayName: String? = null
    var icon: String? = null
    var format: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A JSON null on any of these keys throws at once, before any later keys are read.
      when (reader.selectName(this.options)) {
        0 -> {
          region = stringAdapter.fromJson(reader) ?: throw unexpectedNull("region", "region", reader)
        }
        1 -> {
          displayName = stringAdapter.fromJson(reader) ?: throw unexpectedNull("displayName",
              "displayName", reader)
        }
        2 -> {
          icon = stringAdapter.fromJson(reader) ?: throw unexpectedNull("icon", "icon", reader)
        }
        3 -> {
          format = stringAdapter.fromJson(reader) ?: throw unexpectedNull("format", "format",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are checked in the order written. If both icon and format are absent, the error
    // names icon, the first one tested.
    return PhoneFormat(
        region = region ?: throw missingProperty("region", "region", reader),
        displayName = displayName ?: throw missingProperty("displayName", "displayName", reader),
        icon = icon ?: throw missingProperty("icon", "icon", reader),
        format = format ?: throw missingProperty("format", "format", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PhoneFormat?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("region")
    stringAdapter.toJson(writer, value_.region)
    writer.name("displayName")
    stringAdapter.toJson(writer, value_.displayName)
    writer.name("icon")
    stringAdapter.toJson(writer, value_.icon)
    writer.name("format")
    stringAdapter.toJson(writer, value_.format)
    writer.endObject()
  }
}
