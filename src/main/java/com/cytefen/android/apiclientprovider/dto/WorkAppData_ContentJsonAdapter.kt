/*
 * Maps WorkAppData.Content to and from a JSON object whose only required key, fields, holds an
 * array of ContentField objects. Each array element goes through the element adapter that Moshi
 * resolves for ContentField. This adapter handles only the outer object and checks that the list
 * is present.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class WorkAppData_ContentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WorkAppData.Content>() {
  private val options: JsonReader.Options = JsonReader.Options.of("fields")

  /**
   * The parameterized List type lets Moshi supply a collection adapter that parses every element
   * with the ContentField adapter.
   */
  private val listOfContentFieldAdapter: JsonAdapter<List<WorkAppData.ContentField>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      WorkAppData.ContentField::class.java), emptySet(), "fields")

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("WorkAppData.Content").append(')')
  }

  public override fun fromJson(reader: JsonReader): WorkAppData.Content {
    var fields: List<WorkAppData.ContentField>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An empty array is accepted as an empty list; only JSON null here or an absent key is
        // rejected.
        0 -> fields = listOfContentFieldAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("fields", "fields", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return WorkAppData.Content(
        fields = fields ?: throw Util.missingProperty("fields", "fields", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: WorkAppData.Content?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fields")
    listOfContentFieldAdapter.toJson(writer, value_.fields)
    writer.endObject()
  }
}
