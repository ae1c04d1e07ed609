/*
 * Reads and writes RichTextWidgetContent as a flat JSON object with three keys through Moshi.
 * fromJson fills local holders in any key order, then calls the constructor once the object is
 * closed. Only htmlContent is required and non-null; type and backgroundColor accept absence or
 * null.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RichTextWidgetContentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RichTextWidgetContent>() {
  /**
   * The index of each name is what selectName returns, so the order must match the when branches
   * below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "htmlContent",
      "backgroundColor")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "htmlContent")

  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("RichTextWidgetContent").append(')')
  }

  public override fun fromJson(reader: JsonReader): RichTextWidgetContent {
    var type: String? = null
    // Null here means htmlContent has not been read yet and is checked after the loop.
    var htmlContent: String? = null
    var backgroundColor: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = nullableStringAdapter.fromJson(reader)
        // An explicit null is rejected at once, separately from the missing-key check made after
        // the loop.
        1 -> htmlContent = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("htmlContent",
            "htmlContent", reader)
        2 -> backgroundColor = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Any unlisted key is dropped together with its value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"type":"t"} throws missingProperty for htmlContent, while {"htmlContent":""}
    // yields an object with null type and backgroundColor.
    return RichTextWidgetContent(
        type = type,
        htmlContent = htmlContent ?: throw Util.missingProperty("htmlContent", "htmlContent",
            reader),
        backgroundColor = backgroundColor
    )
  }

  public override fun toJson(writer: JsonWriter, value: RichTextWidgetContent?) {
    if (value == null) {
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
