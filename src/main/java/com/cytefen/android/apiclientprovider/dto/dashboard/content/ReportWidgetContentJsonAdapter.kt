/*
 * Converts ReportWidgetContent to and from a JSON object through Moshi. Delegate adapters for each
 * field type are fetched once from the Moshi instance at construction and shared by both
 * directions. fromJson collects keys into local nullable holders and builds the object after the
 * closing brace, while toJson writes all five keys in a fixed order. On reading, reportId and
 * htmlContent must be present and non-null; the other three may be absent or null.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.content

import com.cytefen.android.apiclientprovider.dto.dashboard.Hyperlink
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ReportWidgetContentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ReportWidgetContent>() {
  /**
   * selectName returns a name's index in this list, so the when branches in fromJson must keep
   * this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "backgroundColor",
      "reportId", "htmlContent", "hyperlink")

  /**
   * One nullable String adapter serves both type and backgroundColor.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "type")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "reportId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "htmlContent")

  private val nullableHyperlinkAdapter: JsonAdapter<Hyperlink?> =
      moshi.adapter(Hyperlink::class.java, emptySet(), "hyperlink")

  /**
   * Capacity 41 is the exact output length: 21 for "GeneratedJsonAdapter(", 19 for the class name
   * and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ReportWidgetContent").append(')')
  }

  public override fun fromJson(reader: JsonReader): ReportWidgetContent {
    var type: String? = null
    var backgroundColor: String? = null
    // Held as Long? so that null means the key was never seen, which is distinct from a real value
    // of 0.
    var reportId: Long? = null
    var htmlContent: String? = null
    var hyperlink: Hyperlink? = null
    reader.beginObject()
    // If a key appears twice, the later value overwrites the earlier one.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = nullableStringAdapter.fromJson(reader)
        1 -> backgroundColor = nullableStringAdapter.fromJson(reader)
        // An explicit JSON null fails here with unexpectedNull, while an absent key fails only
        // after the loop with missingProperty.
        2 -> reportId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reportId",
            "reportId", reader)
        3 -> htmlContent = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("htmlContent",
            "htmlContent", reader)
        4 -> hyperlink = nullableHyperlinkAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys and their whole values, including nested objects, are skipped, so extra
          // keys in the input do not cause an error.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"htmlContent":"x"} parses through the loop but throws here because reportId is
    // still null.
    return ReportWidgetContent(
        type = type,
        backgroundColor = backgroundColor,
        reportId = reportId ?: throw Util.missingProperty("reportId", "reportId", reader),
        htmlContent = htmlContent ?: throw Util.missingProperty("htmlContent", "htmlContent",
            reader),
        hyperlink = hyperlink
    )
  }

  /**
   * A null type, backgroundColor or hyperlink still gets its name written, and the nullable
   * adapter then emits a JSON null.
   */
  public override fun toJson(writer: JsonWriter, value: ReportWidgetContent?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("backgroundColor")
    nullableStringAdapter.toJson(writer, value.backgroundColor)
    writer.name("reportId")
    longAdapter.toJson(writer, value.reportId)
    writer.name("htmlContent")
    stringAdapter.toJson(writer, value.htmlContent)
    writer.name("hyperlink")
    nullableHyperlinkAdapter.toJson(writer, value.hyperlink)
    writer.endObject()
  }
}
