/*
 * Converts Style to and from a JSON object with two optional nested objects, "background" and
 * "logo". Each nested value goes to the adapter Moshi resolves for its type, so nested rules
 * belong to those adapters, not to this one. Both properties start as null, so a Style can be
 * decoded from an empty object.
 */
package com.cytefen.android.apiclientprovider.dto

import com.cytefen.android.apiclientprovider.dto.FormData.Background
import com.cytefen.android.apiclientprovider.dto.FormData.Logo
import com.cytefen.android.apiclientprovider.dto.FormData.Style
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * ```
 * data class Style(val background: Background?, val logo: Logo?)
 * ```
 *
 * ```
 * "style": {
 *   "background": { ... },
 *   "logo": { ... }
 * }
 * ```
 */
public class FormData_StyleJsonAdapter(moshi: Moshi) : JsonAdapter<Style>() {
  public override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("FormData.Style").append(')')
  }

  private val options: JsonReader.Options = JsonReader.Options.of("background", "logo")

  /**
   * Both nested adapters are looked up once at construction and reused for every read and write.
   */
  private val nullableBackgroundAdapter: JsonAdapter<Background?> =
      moshi.adapter(Background::class.java, emptySet(), "background")

  private val nullableLogoAdapter: JsonAdapter<Logo?> =
      moshi.adapter(Logo::class.java, emptySet(), "logo")

  public override fun fromJson(reader: JsonReader): Style {
    var background: Background? = null
    var logo: Logo? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Branches 0 and 1 follow the order of the name table. A JSON null for either key leaves
      // that property null, and a repeated key keeps the last value.
      when (reader.selectName(this.options)) {
        0 -> {
          background = nullableBackgroundAdapter.fromJson(reader)
        }
        1 -> {
          logo = nullableLogoAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Style(
        background = background,
        logo = logo
    )
  }

  public override fun toJson(writer: JsonWriter, value_: Style?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes background before logo, whatever the input order was. Null members become a JSON null
    // or are left out, depending on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("background")
    nullableBackgroundAdapter.toJson(writer, value_.background)
    writer.name("logo")
    nullableLogoAdapter.toJson(writer, value_.logo)
    writer.endObject()
  }
}
