/*
 * Maps WorkAppData.ActionField to a JSON object whose "id" key holds the Kotlin property
 * networkPostPropertyId and whose "configuration" object is handed to the ActionConfiguration
 * adapter from the supplied Moshi. Reading loops over the names, keeps each value in a local
 * variable and builds the object after endObject, failing if either property is absent or null.
 * Writing emits both keys in the same order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class WorkAppData_ActionFieldJsonAdapter(moshi: Moshi) : JsonAdapter<WorkAppData.ActionField>() {
  /**
   * Index 0 matches the JSON key "id", not the Kotlin property name, so renaming the property does
   * not change the wire format.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "configuration")

  private val networkPostPropertyIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "networkPostPropertyId")

  private val actionConfigurationAdapter: JsonAdapter<WorkAppData.ActionConfiguration> =
      moshi.adapter(WorkAppData.ActionConfiguration::class.java, emptySet(), "configuration")

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("WorkAppData.ActionField").append(')') }

  override fun fromJson(reader: JsonReader): WorkAppData.ActionField {
    var networkPostPropertyId: String? = null
    var configuration: WorkAppData.ActionConfiguration? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            networkPostPropertyId = networkPostPropertyIdAdapter.fromJson(reader) ?: throw
                    // The error names both the Kotlin property and the JSON key "id", so a failure
                    // can be traced back to the payload.
                    Util.unexpectedNull("networkPostPropertyId", "id", reader)
        }
        1 -> {
            configuration = actionConfigurationAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("configuration", "configuration", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Together, skipName and skipValue consume an unlisted key and its whole value, nested
          // objects included, so extra fields do not break parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both properties are required. A payload that lacks "id" fails here even when "configuration"
    // is present.
    return WorkAppData.ActionField(
        networkPostPropertyId = networkPostPropertyId ?: throw
            Util.missingProperty("networkPostPropertyId", "id", reader),
        configuration = configuration ?: throw Util.missingProperty("configuration",
            "configuration", reader)
    )
  }

  /**
   * Like the other adapters, this one refuses a null value instead of writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: WorkAppData.ActionField?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    networkPostPropertyIdAdapter.toJson(writer, value_.networkPostPropertyId)
    writer.name("configuration")
    actionConfigurationAdapter.toJson(writer, value_.configuration)
    writer.endObject()
  }
}
