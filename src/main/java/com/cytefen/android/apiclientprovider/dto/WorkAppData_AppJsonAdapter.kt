/*
 * Converts WorkAppData.App to and from a JSON object with seven keys. Of these, only appId and
 * appType are required; description, name, brand, appOwner and updatedAt may be null or absent.
 * fromJson collects the values by option index, then builds the App and throws for either required
 * value that is missing. toJson writes all seven names in declaration order, passing null values
 * to their adapters. The adapters for brand, owner, type and date are all resolved from the
 * supplied Moshi.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

internal class WorkAppData_AppJsonAdapter(moshi: Moshi) : JsonAdapter<WorkAppData.App>() {
  private val options: JsonReader.Options = JsonReader.Options.of("appId", "description",
      "name", "brand", "appOwner", "appType", "updatedAt")

  /**
   * stringAdapter and nullableStringAdapter come from the same String lookup and differ only in
   * whether a null result is allowed. appId uses the first, while description and name share the
   * second.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "appId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "description")

  private val brandAdapter: JsonAdapter<WorkAppData.Brand?> = moshi.adapter(WorkAppData.Brand::class.java,
      emptySet(), "brand")

  private val appOwnerAdapter: JsonAdapter<WorkAppData.AppOwner?> = moshi.adapter(WorkAppData.AppOwner::class.java,
      emptySet(), "appOwner")

  private val appTypeAdapter: JsonAdapter<WorkAppData.AppType> = moshi.adapter(WorkAppData.AppType::class.java,
      emptySet(), "appType")

  /**
   * The date format is decided by whatever adapter the supplied Moshi provides for java.util.Date.
   */
  private val updatedAtAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "updatedAt")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("WorkAppData.App").append(')') }

  override fun fromJson(reader: JsonReader): WorkAppData.App {
    var appId: String? = null
    var description: String? = null
    var name: String? = null
    var brand: WorkAppData.Brand? = null
    var appOwner: WorkAppData.AppOwner? = null
    var appType: WorkAppData.AppType? = null
    var updatedAt: Date? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A null appId fails immediately, whereas a null description or name in the next
            // branches is simply kept.
            appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "appId",
                reader)
        }
        1 -> description = nullableStringAdapter.fromJson(reader)
        2 -> name = nullableStringAdapter.fromJson(reader)
        3 -> brand = brandAdapter.fromJson(reader)
        4 -> appOwner = appOwnerAdapter.fromJson(reader)
        5 -> {
            // appType is the second required value. A null here fails even if every other key is
            // valid.
            appType = appTypeAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("appType", "appType", reader)
        }
        6 -> updatedAt = updatedAtAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"appId":"x","appType":…} with no other keys builds an App whose five optional
    // properties are all null.
    return WorkAppData.App(
        appId = appId ?: throw Util.missingProperty("appId", "appId", reader),
        description = description,
        name = name,
        brand = brand,
        appOwner = appOwner,
        appType = appType ?: throw Util.missingProperty("appType", "appType", reader),
        updatedAt = updatedAt
    )
  }

  override fun toJson(writer: JsonWriter, value_: WorkAppData.App?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("appId")
    stringAdapter.toJson(writer, value_.appId)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("brand")
    brandAdapter.toJson(writer, value_.brand)
    writer.name("appOwner")
    appOwnerAdapter.toJson(writer, value_.appOwner)
    writer.name("appType")
    appTypeAdapter.toJson(writer, value_.appType)
    // updatedAt is written even when it is null. Whether a null then appears in the output depends
    // on the writer's null-serialization setting.
    writer.name("updatedAt")
    updatedAtAdapter.toJson(writer, value_.updatedAt)
    writer.endObject()
  }
}
