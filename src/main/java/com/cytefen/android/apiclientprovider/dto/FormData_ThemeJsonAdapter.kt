/*
 * Converts Theme to and from a JSON object with an optional "style" and a required "type". Nested
 * decoding goes to the adapters Moshi resolves for Style and ThemeType, which are built once when
 * this adapter is constructed. A missing or null style is accepted, but a missing or null type
 * fails, so every decoded Theme has a type.
 */
package com.cytefen.android.apiclientprovider.dto

import com.cytefen.android.apiclientprovider.dto.FormData.Style
import com.cytefen.android.apiclientprovider.dto.FormData.Theme
import com.cytefen.android.apiclientprovider.dto.FormData.ThemeType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

/**
 * ```
 * data class Theme(val style: Style?, val type: ThemeType)
 * ```
 *
 * ```
 * "theme": {
 *   "style": { ... },
 *   "type": ...
 * }
 * ```
 */
public class FormData_ThemeJsonAdapter(moshi: Moshi) : JsonAdapter<Theme>() {
  public override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("FormData.Theme").append(')')
  }

  private val options: JsonReader.Options = JsonReader.Options.of("style", "type")

  private val nullableStyleAdapter: JsonAdapter<Style?> =
      moshi.adapter(Style::class.java, emptySet(), "style")

  /**
   * The type adapter is non-null, so fromJson rejects a JSON null for "type" instead of storing
   * it.
   */
  private val themeTypeAdapter: JsonAdapter<ThemeType> =
      moshi.adapter(ThemeType::class.java, emptySet(), "type")

  public override fun fromJson(reader: JsonReader): Theme {
    var style: Style? = null
    var type: ThemeType? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          style = nullableStyleAdapter.fromJson(reader)
        }
        1 -> {
          // Rejects "type": null at once with an error that names the type property.
          type = themeTypeAdapter.fromJson(reader) ?: throw unexpectedNull("type", "type", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // style may stay null. An object such as {"style": {...}} with no "type" throws
    // missingProperty here, after the whole object has been read.
    return Theme(
        style = style,
        type = type ?: throw missingProperty("type", "type", reader)
    )
  }

  /**
   * Writes style and then type. Only style can be null, so type is always written with a value.
   */
  public override fun toJson(writer: JsonWriter, value_: Theme?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("style")
    nullableStyleAdapter.toJson(writer, value_.style)
    writer.name("type")
    themeTypeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
