/*
 * Converts a ListActionViewConfiguration to and from a JSON object of seven keys, of which only
 * description may be absent or null. Each value type gets one Moshi adapter at construction.
 * config is handed to the adapter registered for ListActionViewConfigurationBody, so the nested
 * object follows that class's own rules. fromJson gathers values into nullable locals while
 * walking the object and checks for missing keys only after endObject. toJson writes all seven
 * keys back in the same fixed order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.cytefen.android.apiclientprovider.dto.WorkAppData.ListActionViewConfiguration
import com.cytefen.android.apiclientprovider.dto.WorkAppData.ListActionViewConfiguration.Type
import com.cytefen.android.apiclientprovider.dto.WorkAppData.ListActionViewConfiguration.ViewSourceType
import com.cytefen.android.apiclientprovider.dto.WorkAppData.ListActionViewConfigurationBody
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WorkAppData_ListActionViewConfigurationJsonAdapter(moshi: Moshi) :
    JsonAdapter<ListActionViewConfiguration>() {
  /**
   * selectName returns a name's index in this list, and the branches in fromJson match on it, so
   * reordering names here means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "description",
      "viewSourceType", "viewSourceId", "type", "config")

  /**
   * Used for both id and name.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  /**
   * Unlike stringAdapter, this one passes a JSON null through as null, which is what makes
   * description optional.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "description")

  private val viewSourceTypeAdapter: JsonAdapter<ViewSourceType> =
      moshi.adapter(ViewSourceType::class.java, emptySet(), "viewSourceType")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "viewSourceId")

  private val typeAdapter: JsonAdapter<Type> = moshi.adapter(Type::class.java, emptySet(), "type")

  private val listActionViewConfigurationBodyAdapter:
      JsonAdapter<ListActionViewConfigurationBody> =
      moshi.adapter(ListActionViewConfigurationBody::class.java, emptySet(), "config")

  /**
   * 61 is the exact length of the result: 21 for the prefix, 39 for the type name and 1 for the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(61) {
      append("GeneratedJsonAdapter(").append("WorkAppData.ListActionViewConfiguration")
      append(')')
  }

  override fun fromJson(reader: JsonReader): ListActionViewConfiguration {
    reader.beginObject()
    var id: String? = null
    var name: String? = null
    var description: String? = null
    var viewSourceType: ViewSourceType? = null
    var viewSourceId: Long? = null
    var type: Type? = null
    var config: ListActionViewConfigurationBody? = null
    // Keys may arrive in any order, and a repeated key keeps its last value.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        2 -> {
          // There is no null check, so an absent key and an explicit null both leave description
          // as null.
          description = nullableStringAdapter.fromJson(reader)
        }
        3 -> {
          viewSourceType = viewSourceTypeAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("viewSourceType", "viewSourceType", reader)
        }
        4 -> {
          viewSourceId = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("viewSourceId", "viewSourceId", reader)
        }
        5 -> {
          type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        }
        6 -> {
          // The nested object is parsed fully here, so its own missing or null keys fail before
          // this outer object is finished.
          config = listActionViewConfigurationBodyAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("config", "config", reader)
        }
        -1 -> {
          // Unknown keys give index -1 and are skipped along with their values, so extra fields do
          // not stop parsing.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required keys are checked in argument order. The first absent one throws, naming that key
    // and the reader path.
    return ListActionViewConfiguration(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        description = description,
        viewSourceType = viewSourceType ?: throw
            Util.missingProperty("viewSourceType", "viewSourceType", reader),
        viewSourceId = viewSourceId ?: throw
            Util.missingProperty("viewSourceId", "viewSourceId", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        config = config ?: throw Util.missingProperty("config", "config", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ListActionViewConfiguration?) {
    // Only non-null values are accepted; wrap this adapter with nullSafe to write a null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("description")
    // A null description reaches JsonWriter's null handling, so whether the key is written depends
    // on the writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("viewSourceType")
    viewSourceTypeAdapter.toJson(writer, value_.viewSourceType)
    writer.name("viewSourceId")
    longAdapter.toJson(writer, value_.viewSourceId)
    writer.name("type")
    typeAdapter.toJson(writer, value_.type)
    writer.name("config")
    // The body adapter writes config as a nested object under this key.
    listActionViewConfigurationBodyAdapter.toJson(writer, value_.config)
    writer.endObject()
  }
}
