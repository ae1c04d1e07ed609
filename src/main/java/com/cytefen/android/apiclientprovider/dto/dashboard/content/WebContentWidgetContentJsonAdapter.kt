/*
 * Converts WebContentWidgetContent to and from a JSON object keyed type, backgroundColor and url.
 * fromJson gathers keys in any order into locals, skips unknown ones and requires url. toJson
 * writes the three keys in that fixed order.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WebContentWidgetContentJsonAdapter(moshi: Moshi) : JsonAdapter<WebContentWidgetContent>() {
  /**
   * This order must match the selectName branches: type is 0, backgroundColor is 1 and url is 2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "backgroundColor", "url")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "url")

  /**
   * Capacity 45 covers the 21-character prefix, the 23-character class name and the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("WebContentWidgetContent").append(')')
  }

  override fun fromJson(reader: JsonReader): WebContentWidgetContent {
    var type: String? = null
    var backgroundColor: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = nullableStringAdapter.fromJson(reader)
        1 -> backgroundColor = nullableStringAdapter.fromJson(reader)
        // The String adapter returns null for a JSON null, so this elvis turns an explicit null
        // url into an error.
        2 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If url never appears, the local stays null and a missing-property error is thrown here. For
    // example, input holding only type and backgroundColor fails.
    return WebContentWidgetContent(type = type, backgroundColor = backgroundColor, url = url ?:
        throw Util.missingProperty("url", "url", reader))
  }

  override fun toJson(writer: JsonWriter, `value`: WebContentWidgetContent?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("backgroundColor")
    nullableStringAdapter.toJson(writer, value.backgroundColor)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.endObject()
  }
}
