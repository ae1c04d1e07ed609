/*
 * Converts TitleWidgetContent to and from a JSON object with the keys type, htmlContent and
 * backgroundColor. Reading collects each value into a local as keys arrive in any order and skips
 * unknown keys, then builds the object. Writing emits all three keys in a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TitleWidgetContentJsonAdapter(moshi: Moshi) : JsonAdapter<TitleWidgetContent>() {
  /**
   * selectName returns the index of a key in this list, so the order here must match the branches
   * 0 to 2 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "htmlContent",
      "backgroundColor")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "htmlContent")

  /**
   * Capacity 40 is the exact length: 21 prefix characters, 18 for the class name and one closing
   * parenthesis.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("TitleWidgetContent").append(')')
  }

  override fun fromJson(reader: JsonReader): TitleWidgetContent {
    var type: String? = null
    var htmlContent: String? = null
    var backgroundColor: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = nullableStringAdapter.fromJson(reader)
        // An explicit JSON null for htmlContent throws here, and an absent key is caught after the
        // loop. If the key repeats, the last value wins.
        1 -> htmlContent = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("htmlContent",
            "htmlContent", reader)
        2 -> backgroundColor = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object without htmlContent, such as one holding only type, reaches this throw because the
    // local is still null.
    return TitleWidgetContent(type = type, htmlContent = htmlContent ?: throw
        Util.missingProperty("htmlContent", "htmlContent", reader), backgroundColor = backgroundColor)
  }

  override fun toJson(writer: JsonWriter, `value`: TitleWidgetContent?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("htmlContent")
    stringAdapter.toJson(writer, value.htmlContent)
    writer.name("backgroundColor")
    nullableStringAdapter.toJson(writer, value.backgroundColor)
    writer.endObject()
  }
}
