/*
 * Converts Logo to and from a JSON object with one optional string key, "image". Unknown keys are
 * skipped and no key is required, so an empty object decodes to a Logo whose image is null.
 */
package com.cytefen.android.apiclientprovider.dto

import com.cytefen.android.apiclientprovider.dto.FormData.Logo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * ```
 * data class Logo(val image: String?)
 * ```
 *
 * ```
 * "logo": {
 *   "image": "..."
 * }
 * ```
 */
public class FormData_LogoJsonAdapter(moshi: Moshi) : JsonAdapter<Logo>() {
  public override fun toString(): String = buildString(35) {
    append("GeneratedJsonAdapter(").append("FormData.Logo").append(')')
  }

  private val options: JsonReader.Options = JsonReader.Options.of("image")

  /**
   * This string adapter is nullable, so a JSON null for "image" passes through as null and raises
   * no error.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "image")

  public override fun fromJson(reader: JsonReader): Logo {
    var image: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          image = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If "image" appears more than once, the last value read wins.
    return Logo(
        image = image
    )
  }

  public override fun toJson(writer: JsonWriter, value_: Logo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("image")
    // A null image is written as a JSON null, or left out when the writer does not serialize
    // nulls.
    nullableStringAdapter.toJson(writer, value_.image)
    writer.endObject()
  }
}
