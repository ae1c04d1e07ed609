/*
 * Converts SheetSummaryData.Hyperlink to and from a JSON object with Moshi. fromJson reads keys in
 * any order and skips unknown ones. Any key that is absent or null leaves its property null.
 * toJson always writes all four keys, and writes null values too.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.collections.emptySet

public class SheetSummaryData_HyperlinkJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SheetSummaryData.Hyperlink>() {
  /**
   * The index of each name is what fromJson's branches match on: 0 is url, 1 sheetId, 2 reportId
   * and 3 sightId. Reordering these names means reordering the branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "sheetId", "reportId",
      "sightId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "url")

  /**
   * Long::class.javaObjectType requests the boxed Long so JSON null can pass through, and one
   * adapter serves all three id fields.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "sheetId")

  public override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("SheetSummaryData.Hyperlink").append(')')
  }

  public override fun fromJson(reader: JsonReader): SheetSummaryData.Hyperlink {
    var url: String? = null
    var sheetId: Long? = null
    var reportId: Long? = null
    var sightId: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // A key not in options returns -1. Both the name and its whole value must be consumed so
          // the reader lands on the next key.
          reader.skipName()
          reader.skipValue()
        }
        0 -> url = nullableStringAdapter.fromJson(reader)
        1 -> sheetId = nullableLongAdapter.fromJson(reader)
        2 -> reportId = nullableLongAdapter.fromJson(reader)
        3 -> sightId = nullableLongAdapter.fromJson(reader)
        else -> {
          /*do nothing*/
        }
      }
    }
    reader.endObject()
    return SheetSummaryData.Hyperlink(
        url = url,
        sheetId = sheetId,
        reportId = reportId,
        sightId = sightId
    )
  }

  public override fun toJson(writer: JsonWriter,
      value_: SheetSummaryData.Hyperlink?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("sheetId")
    nullableLongAdapter.toJson(writer, value_.sheetId)
    writer.name("reportId")
    nullableLongAdapter.toJson(writer, value_.reportId)
    writer.name("sightId")
    nullableLongAdapter.toJson(writer, value_.sightId)
    writer.endObject()
  }
}
