/*
 * Maps WorkAppData.ContentField to and from a JSON object with a required configuration object and
 * a required id string. fromJson reads keys in any order, routes each by its index in options to a
 * nested adapter, and builds the instance only after the object closes. toJson writes both keys in
 * a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class WorkAppData_ContentFieldJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WorkAppData.ContentField>() {
  /**
   * Each name's position is its branch number in fromJson, so configuration is 0 and id is 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("configuration", "id")

  private val contentConfigurationAdapter: JsonAdapter<WorkAppData.ContentConfiguration> =
      moshi.adapter(WorkAppData.ContentConfiguration::class.java, emptySet(), "configuration")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * The capacity of 46 is the exact label length: 21 characters for the prefix with its
   * parenthesis, 24 for the type name and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("WorkAppData.ContentField").append(')')
  }

  public override fun fromJson(reader: JsonReader): WorkAppData.ContentField {
    var configuration: WorkAppData.ContentConfiguration? = null
    var id: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // JSON null under a present key fails here, a missing key fails at construction, and a
        // repeated key overwrites the earlier value.
        0 -> configuration = contentConfigurationAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("configuration", "configuration", reader)
        1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return WorkAppData.ContentField(
        configuration = configuration ?: throw Util.missingProperty("configuration", "configuration", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: WorkAppData.ContentField?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("configuration")
    contentConfigurationAdapter.toJson(writer, value_.configuration)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
