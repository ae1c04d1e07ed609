/*
 * Maps WorkAppData.Header to and from a JSON object whose one required key, fields, holds an array
 * of HeaderField objects. The outer object is handled here. Each element goes through the adapter
 * Moshi resolves for HeaderField via the list type.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class WorkAppData_HeaderJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WorkAppData.Header>() {
  private val options: JsonReader.Options = JsonReader.Options.of("fields")

  private val listOfHeaderFieldAdapter: JsonAdapter<List<WorkAppData.HeaderField>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      WorkAppData.HeaderField::class.java), emptySet(), "fields")

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("WorkAppData.Header").append(')')
  }

  public override fun fromJson(reader: JsonReader): WorkAppData.Header {
    var fields: List<WorkAppData.HeaderField>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An empty array yields an empty list. JSON null here fails immediately, and an absent key
        // fails after endObject, at construction.
        0 -> fields = listOfHeaderFieldAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("fields", "fields", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return WorkAppData.Header(
        fields = fields ?: throw Util.missingProperty("fields", "fields", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: WorkAppData.Header?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fields")
    // The list adapter writes each element in list order through the HeaderField adapter.
    listOfHeaderFieldAdapter.toJson(writer, value_.fields)
    writer.endObject()
  }
}
