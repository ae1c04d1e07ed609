/*
 * Reads and writes WorkAppData.ButtonProperties as a JSON object of seven fields: labelType,
 * labelContent and buttonType are required strings, and the rest are optional. The three color
 * fields share one adapter chosen by the HexColor qualifier, and buttonStyle goes through the
 * adapter Moshi supplies for its own type. fromJson collects values in local variables as the keys
 * arrive, then checks the required ones when the object closes. toJson writes every key in the
 * order of the options list.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WorkAppData_ButtonPropertiesJsonAdapter(moshi: Moshi) :
    JsonAdapter<WorkAppData.ButtonProperties>() {
  /**
   * selectName maps a key to its position here, for example buttonStyle to 5, and that position
   * must match the branch numbers in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("labelType", "labelContent",
      "buttonBorderColor", "buttonBackgroundColor", "buttonType", "buttonStyle", "buttonTextColor")

  /**
   * All three required string fields read and write through this one non-null adapter.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "labelType")

  private val nullableIntAtHexColorAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType,
      setOf(WorkAppData.HexColor()), "buttonBorderColor")

  private val nullableButtonStyleAdapter: JsonAdapter<WorkAppData.ButtonProperties.ButtonStyle?>
      = moshi.adapter(WorkAppData.ButtonProperties.ButtonStyle::class.java, emptySet(),
      "buttonStyle")

  /**
   * The capacity of 50 is 21 characters of prefix, 28 of type name and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("WorkAppData.ButtonProperties").append(')') }

  override fun fromJson(reader: JsonReader): WorkAppData.ButtonProperties {
    reader.beginObject()
    var labelType: String? = null
    var labelContent: String? = null
    var buttonBorderColor: Int? = null
    var buttonBackgroundColor: Int? = null
    var buttonType: String? = null
    var buttonStyle: WorkAppData.ButtonProperties.ButtonStyle? = null
    var buttonTextColor: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for labelType, labelContent or buttonType throws at once, naming the
        // field and the reader's current path.
        0 -> labelType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("labelType",
            "labelType", reader)
        1 -> labelContent = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("labelContent",
            "labelContent", reader)
        2 -> buttonBorderColor = nullableIntAtHexColorAdapter.fromJson(reader)
        3 -> buttonBackgroundColor = nullableIntAtHexColorAdapter.fromJson(reader)
        4 -> buttonType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("buttonType",
            "buttonType", reader)
        5 -> buttonStyle = nullableButtonStyleAdapter.fromJson(reader)
        6 -> buttonTextColor = nullableIntAtHexColorAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The checks run in declaration order, so when several required fields are missing, only the
    // first missing one among labelType, labelContent and buttonType is reported.
    return WorkAppData.ButtonProperties(
        labelType = labelType ?: throw Util.missingProperty("labelType", "labelType", reader),
        labelContent = labelContent ?: throw Util.missingProperty("labelContent", "labelContent",
            reader),
        buttonBorderColor = buttonBorderColor,
        buttonBackgroundColor = buttonBackgroundColor,
        buttonType = buttonType ?: throw Util.missingProperty("buttonType", "buttonType", reader),
        buttonStyle = buttonStyle,
        buttonTextColor = buttonTextColor
    )
  }

  override fun toJson(writer: JsonWriter, value_: WorkAppData.ButtonProperties?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("labelType")
    stringAdapter.toJson(writer, value_.labelType)
    writer.name("labelContent")
    stringAdapter.toJson(writer, value_.labelContent)
    writer.name("buttonBorderColor")
    nullableIntAtHexColorAdapter.toJson(writer, value_.buttonBorderColor)
    writer.name("buttonBackgroundColor")
    nullableIntAtHexColorAdapter.toJson(writer, value_.buttonBackgroundColor)
    writer.name("buttonType")
    stringAdapter.toJson(writer, value_.buttonType)
    writer.name("buttonStyle")
    nullableButtonStyleAdapter.toJson(writer, value_.buttonStyle)
    writer.name("buttonTextColor")
    nullableIntAtHexColorAdapter.toJson(writer, value_.buttonTextColor)
    writer.endObject()
  }
}
