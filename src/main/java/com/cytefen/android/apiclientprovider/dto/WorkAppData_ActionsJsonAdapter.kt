/*
 * Reads and writes WorkAppData.Actions as a JSON object that holds one required "fields" array.
 * Each element of the array is handled by the ActionField adapter, reached through a parameterized
 * List adapter that comes from the supplied Moshi.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class WorkAppData_ActionsJsonAdapter(moshi: Moshi) : JsonAdapter<WorkAppData.Actions>() {
  private val options: JsonReader.Options = JsonReader.Options.of("fields")

  /**
   * Types.newParameterizedType builds the List<ActionField> type at runtime, because a plain class
   * literal would lose the element type.
   */
  private val listOfActionFieldAdapter: JsonAdapter<List<WorkAppData.ActionField>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      WorkAppData.ActionField::class.java), emptySet(), "fields")

  /**
   * The capacity 41 is 21 + 19 + 1, the exact length of the string that is built.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("WorkAppData.Actions").append(')') }

  override fun fromJson(reader: JsonReader): WorkAppData.Actions {
    var fields: List<WorkAppData.ActionField>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            fields = listOfActionFieldAdapter.fromJson(reader) ?: throw
                    // An explicit null array fails here, while an empty array is accepted and
                    // yields an empty list.
                    Util.unexpectedNull("fields", "fields", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object with no "fields" key, such as {}, fails here with missingProperty.
    return WorkAppData.Actions(
        fields = fields ?: throw Util.missingProperty("fields", "fields", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: WorkAppData.Actions?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fields")
    listOfActionFieldAdapter.toJson(writer, value_.fields)
    writer.endObject()
  }
}
