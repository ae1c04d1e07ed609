/*
 * Maps WorkAppData.Data to and from a JSON object with a single optional resourceUrl string.
 * Unlike the other WorkAppData adapters here, it never throws for a missing or null value; both
 * cases leave resourceUrl null.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class WorkAppData_DataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WorkAppData.Data>() {
  private val options: JsonReader.Options = JsonReader.Options.of("resourceUrl")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "resourceUrl")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("WorkAppData.Data").append(')')
  }

  public override fun fromJson(reader: JsonReader): WorkAppData.Data {
    var resourceUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // There is no null check, so JSON null and an absent key both produce null and cannot be
        // told apart after parsing.
        0 -> resourceUrl = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return WorkAppData.Data(
        resourceUrl = resourceUrl
    )
  }

  public override fun toJson(writer: JsonWriter, value_: WorkAppData.Data?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("resourceUrl")
    // A null resourceUrl is written as JSON null, which the writer keeps or drops, together with
    // the name, according to its serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.resourceUrl)
    writer.endObject()
  }
}
