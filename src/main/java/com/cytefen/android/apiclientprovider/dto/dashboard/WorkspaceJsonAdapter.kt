/*
 * Reads and writes a Workspace as a JSON object with a long id and a string name. fromJson takes
 * keys in any order, skips unknown keys together with their values, and throws if either property
 * is null or absent. toJson writes id and then name.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class WorkspaceJsonAdapter(moshi: Moshi) : JsonAdapter<Workspace>() {
  /**
   * Index 0 is id and index 1 is name, matching the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * Capacity 31 is 21 prefix characters, 9 for the type name and 1 for the closing parenthesis.
   */
  override fun toString(): String {
    return StringBuilder(31).append("GeneratedJsonAdapter(").append("Workspace").append(')')
        .toString()
  }

  @SuppressWarnings("JavadocReference")
  override fun fromJson(reader: JsonReader): Workspace {
    var id: Long? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = longAdapter.fromJson(reader)
          // A JSON null for id fails here at once, while a missing id fails only after the object
          // is closed.
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> {
          name = stringAdapter.fromJson(reader)
          if (name == null) {
            throw Util.unexpectedNull("name", "name", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // When both keys are absent, the error names id, since it is checked first.
    reader.endObject()
    // id, name
    return Workspace(
        id ?: throw Util.missingProperty("id", "id", reader),
        name ?: throw Util.missingProperty("name", "name", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Workspace?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
