/*
 * Converts between a JSON object and Image using Moshi. fromJson reads fields in any order into
 * nullable locals, and builds Image only after the closing brace. toJson writes all four fields
 * back in a fixed order. id, height and width must be present and non-null, while altText may be
 * absent or null.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ImageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Image>() {
  /**
   * The order of these names fixes the indexes that selectName returns: id 0, altText 1, height 2,
   * width 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "altText", "height",
      "width")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter<String>(String::class.java, emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "altText")

  /**
   * One adapter serves both height and width; the field name passed here only labels lookup
   * errors.
   */
  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter<Long>(Long::class.java, emptySet(), "height")

  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Image").append(')') }

  override fun fromJson(reader: JsonReader): Image {
    var id: String? = null
    var altText: String? = null
    var height: Long? = null
    var width: Long? = null
    reader.beginObject()
    // If a key appears twice, the later value overwrites the earlier one.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader)
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> {
          altText = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          height = longAdapter.fromJson(reader)
          if (height == null) {
            throw Util.unexpectedNull("height", "height", reader)
          }
        }
        3 -> {
          width = longAdapter.fromJson(reader)
          if (width == null) {
            throw Util.unexpectedNull("width", "width", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skips the whole value, including nested objects, so an unrecognised field is ignored
          // instead of failing the parse.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any required field never seen is still null here and raises missingProperty; for example,
    // {"id":"a","height":3} fails on width.
    return Image(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        altText = altText,
        height = height ?: throw Util.missingProperty("height", "height", reader),
        width = width ?: throw Util.missingProperty("width", "width", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Image?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("altText")
    nullableStringAdapter.toJson(writer, value_.altText)
    writer.name("height")
    longAdapter.toJson(writer, value_.height)
    writer.name("width")
    longAdapter.toJson(writer, value_.width)
    writer.endObject()
  }
}
