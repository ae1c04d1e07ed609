/*
 * Reads and writes ProfileImageData JSON, with imageId required and height and width falling back
 * to 0 when absent. Presence is tracked by leaving nullable locals null instead of using a bit
 * mask, so the primary constructor is always called directly.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProfileImageDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProfileImageData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("imageId",
        "height", "width")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "imageId")

  /**
   * The primitive Int adapter is shared by height and width.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "height")

  override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("ProfileImageData").append(')')
      }

  override fun fromJson(reader: JsonReader): ProfileImageData {
    var imageId: String? = null
        var height: Int? = null
        var width: Int? = null
        reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
                // A name that is present with a JSON null value throws unexpectedNull at once, so
                // an explicit null never falls back to a default, even for height or width.
                0 -> imageId = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("imageId", "imageId", reader)
                1 -> height = intAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("height", "height", reader)
                2 -> width = intAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("width", "width", reader)
                -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
        }
        reader.endObject()
        // Only a missing imageId throws; for example, {"imageId":"a"} yields height 0 and width 0,
        // matching the class defaults, which this code repeats instead of reading.
        return ProfileImageData(
        imageId = imageId ?: throw Util.missingProperty("imageId", "imageId", reader),
        height = height ?: 0, 
        width = width ?: 0  
      )
  }

  /**
   * Passing null throws; callers wrap with nullSafe() to allow it.
   */
  override fun toJson(writer: JsonWriter, value_: ProfileImageData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("imageId")
        stringAdapter.toJson(writer, value_.imageId)
        writer.name("height")
        intAdapter.toJson(writer, value_.height)
        writer.name("width")
        intAdapter.toJson(writer, value_.width)
        writer.endObject()
  }
}
