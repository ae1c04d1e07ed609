/*
 * Converts ConfigSettingsResults to and from a JSON object whose only key is results. fromJson
 * reads that key as a list of SettingResult through an adapter resolved from the Moshi instance,
 * and it fails if the value is null or absent. toJson writes the list back under the same key.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ConfigSettingsResultsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ConfigSettingsResults>() {
  private val options: JsonReader.Options = JsonReader.Options.of("results")

  /**
   * The parameterized type keeps the element type SettingResult, which List::class.java alone
   * would lose to erasure, so Moshi can choose the element adapter.
   */
  private val listOfSettingResultAdapter: JsonAdapter<List<SettingResult>> =
      moshi.adapter<List<SettingResult>>(Types.newParameterizedType(List::class.java,
      SettingResult::class.java), emptySet(), "results")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ConfigSettingsResults").append(')')
  }

  override fun fromJson(reader: JsonReader): ConfigSettingsResults {
    var results: List<SettingResult>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A repeated results key replaces the earlier list, and an explicit null fails
          // immediately.
          results = listOfSettingResultAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "results", "results", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An empty JSON array passes and gives an empty list, so every accessor then returns null.
    return ConfigSettingsResults(
        results = results ?: throw Util.missingProperty("results", "results", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ConfigSettingsResults?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("results")
    // Each element is written by the SettingResult adapter that Moshi resolved for the list.
    listOfSettingResultAdapter.toJson(writer, value_.results)
    writer.endObject()
  }
}
