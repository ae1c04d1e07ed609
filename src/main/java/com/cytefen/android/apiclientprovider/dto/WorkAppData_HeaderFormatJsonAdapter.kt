/*
 * Maps WorkAppData.HeaderFormat to and from a JSON object whose three keys, textSize, textColor
 * and textWrap, are all required non-null strings. One String adapter serves all three keys.
 * fromJson accepts the keys in any order, rejects JSON null at once and rejects an absent key only
 * after the object closes.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class WorkAppData_HeaderFormatJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WorkAppData.HeaderFormat>() {
  private val options: JsonReader.Options = JsonReader.Options.of("textSize", "textColor", "textWrap")

  /**
   * This adapter is shared by all three keys; the textSize label passed to moshi.adapter does not
   * limit it to that key.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "textSize")

  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("WorkAppData.HeaderFormat").append(')')
  }

  public override fun fromJson(reader: JsonReader): WorkAppData.HeaderFormat {
    var textSize: String? = null
    var textColor: String? = null
    var textWrap: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> textSize = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("textSize",
            "textSize", reader)
        1 -> textColor = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("textColor", "textColor", reader)
        // Values stay raw strings, and nothing here checks their content, so any string, including
        // an empty one, is accepted.
        2 -> textWrap = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("textWrap", "textWrap", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The checks run in argument order, so if textColor and textWrap are both absent the error
    // reports textColor.
    return WorkAppData.HeaderFormat(
        textSize = textSize ?: throw Util.missingProperty("textSize", "textSize", reader),
        textColor = textColor ?: throw Util.missingProperty("textColor", "textColor", reader),
        textWrap = textWrap ?: throw Util.missingProperty("textWrap", "textWrap", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: WorkAppData.HeaderFormat?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("textSize")
    stringAdapter.toJson(writer, value_.textSize)
    writer.name("textColor")
    stringAdapter.toJson(writer, value_.textColor)
    writer.name("textWrap")
    stringAdapter.toJson(writer, value_.textWrap)
    writer.endObject()
  }
}
