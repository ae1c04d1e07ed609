/*
 * Maps a JSON object with four long ids to SelectionRange and back using Moshi. fromJson accepts
 * keys in any order and holds each in a nullable local. It rejects an explicit null immediately,
 * and rejects any id still missing once the object closes. Unknown keys are skipped, and toJson
 * always emits the four ids in declaration order.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SelectionRangeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SelectionRange>() {
  /**
   * Index mapping is sourceColumnId1 0, sourceColumnId2 1, sourceRowId1 2, sourceRowId2 3;
   * changing this order requires renumbering the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("sourceColumnId1",
      "sourceColumnId2", "sourceRowId1", "sourceRowId2")

  /**
   * A single adapter serves all four ids; the field name passed here only labels lookup errors.
   */
  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter<Long>(Long::class.java, emptySet(), "sourceColumnId1")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("SelectionRange").append(')') }

  override fun fromJson(reader: JsonReader): SelectionRange {
    var sourceColumnId1: Long? = null
    var sourceColumnId2: Long? = null
    var sourceRowId1: Long? = null
    var sourceRowId2: Long? = null
    reader.beginObject()
    // If a key repeats, the later value replaces the earlier one.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Moshi's built-in Long adapter reads through nextLong, which refuses fractional values
          // such as 1.5.
          sourceColumnId1 = longAdapter.fromJson(reader)
          if (sourceColumnId1 == null) {
            throw Util.unexpectedNull("sourceColumnId1", "sourceColumnId1", reader)
          }
        }
        1 -> {
          sourceColumnId2 = longAdapter.fromJson(reader)
          if (sourceColumnId2 == null) {
            throw Util.unexpectedNull("sourceColumnId2", "sourceColumnId2", reader)
          }
        }
        2 -> {
          sourceRowId1 = longAdapter.fromJson(reader)
          if (sourceRowId1 == null) {
            throw Util.unexpectedNull("sourceRowId1", "sourceRowId1", reader)
          }
        }
        3 -> {
          sourceRowId2 = longAdapter.fromJson(reader)
          if (sourceRowId2 == null) {
            throw Util.unexpectedNull("sourceRowId2", "sourceRowId2", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"sourceColumnId1":1,"sourceColumnId2":4,"sourceRowId1":2} leaves the loop with
    // sourceRowId2 null, so missingProperty names sourceRowId2.
    return SelectionRange(
        sourceColumnId1 = sourceColumnId1 ?: throw Util.missingProperty("sourceColumnId1",
            "sourceColumnId1", reader),
        sourceColumnId2 = sourceColumnId2 ?: throw Util.missingProperty("sourceColumnId2",
            "sourceColumnId2", reader),
        sourceRowId1 = sourceRowId1 ?: throw Util.missingProperty("sourceRowId1", "sourceRowId1",
            reader),
        sourceRowId2 = sourceRowId2 ?: throw Util.missingProperty("sourceRowId2", "sourceRowId2",
            reader)
    )
  }

  /**
   * Every id is written unconditionally, since none can be null.
   */
  override fun toJson(writer: JsonWriter, value_: SelectionRange?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sourceColumnId1")
    longAdapter.toJson(writer, value_.sourceColumnId1)
    writer.name("sourceColumnId2")
    longAdapter.toJson(writer, value_.sourceColumnId2)
    writer.name("sourceRowId1")
    longAdapter.toJson(writer, value_.sourceRowId1)
    writer.name("sourceRowId2")
    longAdapter.toJson(writer, value_.sourceRowId2)
    writer.endObject()
  }
}
