/*
 * Maps WorkAppData.HeaderConfiguration to and from a JSON object with four keys: type and columnId
 * are required, and label and format are optional. Each key has its own field adapter, and format
 * is parsed by the adapter Moshi resolves for HeaderFormat. fromJson collects values in nullable
 * locals and checks the required ones only after the object is closed. toJson always writes all
 * four names.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class WorkAppData_HeaderConfigurationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WorkAppData.HeaderConfiguration>() {
  /**
   * Indices 0 to 3 here are the branch numbers in fromJson, so adding a key means extending both
   * lists in step.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "columnId", "label",
      "format")

  private val typeAdapter: JsonAdapter<WorkAppData.HeaderConfiguration.Type> =
      moshi.adapter(WorkAppData.HeaderConfiguration.Type::class.java, emptySet(), "type")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "columnId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "label")

  private val nullableHeaderFormatAdapter: JsonAdapter<WorkAppData.HeaderFormat?> =
      moshi.adapter(WorkAppData.HeaderFormat::class.java, emptySet(), "format")

  public override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("WorkAppData.HeaderConfiguration")
      .append(')')
    }

  public override fun fromJson(reader: JsonReader): WorkAppData.HeaderConfiguration {
    var type: WorkAppData.HeaderConfiguration.Type? = null
    // This local is nullable so that an absent key stays null and can be reported by
    // missingProperty below.
    var columnId: Long? = null
    var label: String? = null
    var format: WorkAppData.HeaderFormat? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        1 -> columnId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("columnId",
            "columnId", reader)
        // Optional fields take the adapter result as it is, so JSON null or an absent key leaves
        // label and format null.
        2 -> label = nullableStringAdapter.fromJson(reader)
        3 -> format = nullableHeaderFormatAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The required checks run in argument order, so when both keys are absent the error names type
    // first.
    return WorkAppData.HeaderConfiguration(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        columnId = columnId ?: throw Util.missingProperty("columnId", "columnId", reader),
        label = label,
        format = format
    )
  }

  public override fun toJson(writer: JsonWriter, value_: WorkAppData.HeaderConfiguration?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    typeAdapter.toJson(writer, value_.type)
    writer.name("columnId")
    longAdapter.toJson(writer, value_.columnId)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value_.label)
    writer.name("format")
    nullableHeaderFormatAdapter.toJson(writer, value_.format)
    writer.endObject()
  }
}
