/*
 * Converts between PutRecentData and a JSON object with the keys id, openedAt and type, all of
 * which are required. fromJson accepts the keys in any order and collects them into nullable
 * locals. It throws at once if a key is present with a JSON null, and it throws after the object
 * closes if any key never appeared. toJson always writes the three keys in the same order.
 */
package com.cytefen.android.repositories.recents

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PutRecentDataJsonAdapter(moshi: Moshi): JsonAdapter<PutRecentData>() {

  private val options: JsonReader.Options = JsonReader.Options.of("id", "openedAt", "type")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("PutRecentData").append(')')
    }

  override fun fromJson(reader: JsonReader): PutRecentData {
    var result0: Long? = null
    var result1: Long? = null
    var result2: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null for a non-null field fails here, with the JSON path taken from the
          // reader.
          result0 = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          result1 = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("openedAt", "openedAt", reader)
        }
        2 -> {
          result2 = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("type", "type", reader)
        }
        -1 -> {
          // Unlisted keys and their values are skipped, not rejected.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key leaves its local null. The Elvis checks turn that into a missing-property
    // error instead of a null passed to the constructor.
    @Suppress("USELESS_ELVIS")
    return PutRecentData(
        id = result0 ?: throw Util.missingProperty("id", "id", reader),
        openedAt = result1 ?: throw Util.missingProperty("openedAt", "openedAt", reader),
        type = result2 ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PutRecentData?) {
    // A null item cannot be written; callers must wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("openedAt")
    longAdapter.toJson(writer, value_.openedAt)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
