/*
 * Converts between JSON and PredecessorListObjectValue, reading and writing only the
 * "predecessors" array. Each element is handled by the Predecessor adapter Moshi resolves. The
 * "PREDECESSOR_LIST" tag given to ObjectValueObject is neither read nor written here, so every
 * other key in the object is skipped as unknown.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PredecessorListObjectValueJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PredecessorListObjectValue>() {
  private val options: JsonReader.Options = JsonReader.Options.of("predecessors")

  /**
   * Converts the array as a whole, delegating each element to Moshi's Predecessor adapter.
   */
  private val listOfPredecessorAdapter: JsonAdapter<List<Predecessor>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Predecessor::class.java), emptySet(),
      "predecessors")

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("PredecessorListObjectValue").append(')') }

  override fun fromJson(reader: JsonReader): PredecessorListObjectValue = reader.run {
    beginObject()
    var predecessors: List<Predecessor>? = null
    while (hasNext()) {
      when (selectName(this@PredecessorListObjectValueJsonAdapter.options)) {
        // An empty array yields an empty list. A JSON null array fails here, and a missing key
        // fails when the object is built.
        0 -> predecessors =
            this@PredecessorListObjectValueJsonAdapter.listOfPredecessorAdapter.fromJson(this) ?:
            throw Util.unexpectedNull("predecessors", "predecessors", this)
        -1 -> {
          // Unknown name, skip it.
          skipName()
          skipValue()
        }
      }
    }
    endObject()
    PredecessorListObjectValue(
        predecessors = predecessors ?: throw Util.missingProperty("predecessors", "predecessors", this)
    )
  }

  override fun toJson(writer: JsonWriter, value: PredecessorListObjectValue?): Unit {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Only the predecessors array is written; the tag string is not emitted.
    writer.beginObject()
    writer.name("predecessors")
    listOfPredecessorAdapter.toJson(writer, value.predecessors)
    writer.endObject()
  }
}
