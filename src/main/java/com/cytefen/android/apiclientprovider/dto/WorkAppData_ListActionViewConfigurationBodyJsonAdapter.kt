/*
 * Converts a ListActionViewConfigurationBody to and from a JSON object with five required keys,
 * passing each value to a Moshi adapter that is built once from the given Moshi instance. fromJson
 * fills one nullable local per key while walking the object. It builds the body only after the
 * closing brace, so an absent key is reported as missing rather than as null. toJson writes the
 * same five keys back in a fixed order through the same adapters.
 */
package com.cytefen.android.apiclientprovider.dto

import com.cytefen.android.apiclientprovider.dto.WorkAppData.ListActionViewConfigurationBody
import com.cytefen.android.apiclientprovider.dto.WorkAppData.Regions
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class WorkAppData_ListActionViewConfigurationBodyJsonAdapter(moshi: Moshi) :
    JsonAdapter<ListActionViewConfigurationBody>() {
  /**
   * The position of each name here is the index that selectName returns, so the numbered branches
   * in fromJson must follow this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "addNewItems",
      "addDisplayComments", "groupByColumnIds", "regions")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * Shared by both boolean keys, addNewItems and addDisplayComments.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "addNewItems")

  /**
   * javaObjectType gives the boxed java.lang.Long, so the requested type is a list of Long objects
   * rather than of primitives.
   */
  private val listOfLongAdapter: JsonAdapter<List<Long>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Long::class.javaObjectType),
      emptySet(), "groupByColumnIds")

  private val regionsAdapter: JsonAdapter<Regions> = moshi.adapter(Regions::class.java, emptySet(),
      "regions")

  /**
   * The capacity 65 is the exact length of the result: 21 characters for the prefix, 43 for the
   * type name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(65) {
      append("GeneratedJsonAdapter(").append("WorkAppData.ListActionViewConfigurationBody")
      append(')')
  }

  override fun fromJson(reader: JsonReader): ListActionViewConfigurationBody {
    reader.beginObject()
    var type: String? = null
    var addNewItems: Boolean? = null
    var addDisplayComments: Boolean? = null
    var groupByColumnIds: List<Long>? = null
    var regions: Regions? = null
    // Keys may come in any order, and a key seen twice keeps its last value.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for a required key fails here at once, with the key's name and
          // the reader path in the error.
          type = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("type", "type", reader)
        }
        1 -> {
          addNewItems = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("addNewItems", "addNewItems", reader)
        }
        2 -> {
          addDisplayComments = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("addDisplayComments", "addDisplayComments", reader)
        }
        3 -> {
          groupByColumnIds = listOfLongAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("groupByColumnIds", "groupByColumnIds", reader)
        }
        4 -> {
          regions = regionsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("regions",
              "regions", reader)
        }
        -1 -> {
          // Names not in options give -1, and both the name and its value are skipped, so unknown
          // keys are ignored instead of failing.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A local still null here means its key never appeared. For example, an object with only type
    // and regions fails at addNewItems, the first missing argument checked.
    return ListActionViewConfigurationBody(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        addNewItems = addNewItems ?: throw Util.missingProperty("addNewItems", "addNewItems",
            reader),
        addDisplayComments = addDisplayComments ?: throw Util.missingProperty("addDisplayComments",
            "addDisplayComments", reader),
        groupByColumnIds = groupByColumnIds ?: throw
            Util.missingProperty("groupByColumnIds", "groupByColumnIds", reader),
        regions = regions ?: throw Util.missingProperty("regions", "regions", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ListActionViewConfigurationBody?) {
    // Only non-null values are accepted; callers that need null output must wrap this adapter with
    // nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("addNewItems")
    booleanAdapter.toJson(writer, value_.addNewItems)
    writer.name("addDisplayComments")
    booleanAdapter.toJson(writer, value_.addDisplayComments)
    writer.name("groupByColumnIds")
    listOfLongAdapter.toJson(writer, value_.groupByColumnIds)
    writer.name("regions")
    regionsAdapter.toJson(writer, value_.regions)
    writer.endObject()
  }
}
