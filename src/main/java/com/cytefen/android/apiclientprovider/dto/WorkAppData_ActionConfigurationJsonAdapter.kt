/*
 * Converts WorkAppData.ActionConfiguration to and from a JSON object with the keys type,
 * buttonProperties, actionType and postActionProperties. fromJson loops over the object's names,
 * keeps each value in a local nullable variable, and builds the result only after endObject; it
 * rejects any required property that is still unset. toJson writes all four names in a fixed
 * order. Each nested value goes through its own adapter, which is obtained once from the supplied
 * Moshi when the adapter is built and is used for both reading and writing.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class WorkAppData_ActionConfigurationJsonAdapter(moshi: Moshi) : JsonAdapter<WorkAppData.ActionConfiguration>() {
  /**
   * The key order here fixes the indices that selectName returns, so the when branches 0 to 3 must
   * stay in step with it; any name not listed yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "buttonProperties",
      "actionType", "postActionProperties")

  private val typeAdapter: JsonAdapter<WorkAppData.ActionConfiguration.Type> =
      moshi.adapter(WorkAppData.ActionConfiguration.Type::class.java, emptySet(), "type")

  private val buttonPropertiesAdapter: JsonAdapter<WorkAppData.ButtonProperties> =
      moshi.adapter(WorkAppData.ButtonProperties::class.java, emptySet(), "buttonProperties")

  private val actionTypeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "actionType")

  private val postActionPropertiesAdapter: JsonAdapter<WorkAppData.PostActionProperties?> =
      moshi.adapter(WorkAppData.PostActionProperties::class.java, emptySet(),
      "postActionProperties")

  /**
   * The capacity 53 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(",
   * 31 for the type name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("WorkAppData.ActionConfiguration").append(')') }

  override fun fromJson(reader: JsonReader): WorkAppData.ActionConfiguration {
    var type: WorkAppData.ActionConfiguration.Type? = null
    var buttonProperties: WorkAppData.ButtonProperties? = null
    var actionType: String? = null
    var postActionProperties: WorkAppData.PostActionProperties? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // An explicit JSON null for a required property fails at once through unexpectedNull.
            // A repeated key overwrites the earlier value.
            type = typeAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("type", "type", reader)
        }
        1 -> {
            buttonProperties = buttonPropertiesAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("buttonProperties", "buttonProperties", reader)
        }
        2 -> {
            actionType = actionTypeAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("actionType", "actionType", reader)
        }
        // postActionProperties is optional, so an explicit null and an absent key both leave it
        // null.
        3 -> postActionProperties = postActionPropertiesAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A required property that is still null here never appeared in the object, so missingProperty
    // reports it by both its Kotlin name and its JSON name.
    return WorkAppData.ActionConfiguration(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        buttonProperties = buttonProperties ?: throw Util.missingProperty("buttonProperties",
            "buttonProperties", reader),
        actionType = actionType ?: throw Util.missingProperty("actionType", "actionType", reader),
        postActionProperties = postActionProperties
    )
  }

  override fun toJson(writer: JsonWriter, value_: WorkAppData.ActionConfiguration?) {
    // A null value is rejected rather than written; wrapping the adapter in nullSafe() writes JSON
    // null instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    typeAdapter.toJson(writer, value_.type)
    writer.name("buttonProperties")
    buttonPropertiesAdapter.toJson(writer, value_.buttonProperties)
    writer.name("actionType")
    actionTypeAdapter.toJson(writer, value_.actionType)
    writer.name("postActionProperties")
    postActionPropertiesAdapter.toJson(writer, value_.postActionProperties)
    writer.endObject()
  }
}
