/*
 * Maps WorkAppData.HeaderField to and from a JSON object with a required configuration and a
 * required id string. The configuration is parsed by the HeaderConfiguration adapter that Moshi
 * provides. The mapping matches ContentField key for key and differs only in the configuration
 * type, so both keys follow the same rules for null, absence and repeats.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class WorkAppData_HeaderFieldJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WorkAppData.HeaderField>() {
  /**
   * configuration is branch 0 and id is branch 1 in fromJson, and this order must match the when.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("configuration", "id")

  private val headerConfigurationAdapter: JsonAdapter<WorkAppData.HeaderConfiguration> =
      moshi.adapter(WorkAppData.HeaderConfiguration::class.java, emptySet(), "configuration")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("WorkAppData.HeaderField").append(')')
  }

  public override fun fromJson(reader: JsonReader): WorkAppData.HeaderField {
    var configuration: WorkAppData.HeaderConfiguration? = null
    var id: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> configuration = headerConfigurationAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("configuration", "configuration", reader)
        // The String adapter can return null for JSON null, so the explicit check turns that into
        // an unexpected-null error naming id.
        1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return WorkAppData.HeaderField(
        configuration = configuration ?: throw Util.missingProperty("configuration", "configuration", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader)
    )
  }

  /**
   * Always writes configuration before id, whatever key order fromJson accepted.
   */
  public override fun toJson(writer: JsonWriter, value_: WorkAppData.HeaderField?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("configuration")
    headerConfigurationAdapter.toJson(writer, value_.configuration)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
