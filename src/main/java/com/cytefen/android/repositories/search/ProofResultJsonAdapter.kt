/*
 * Converts ProofResult to and from JSON with Moshi. fromJson reads one object and hands the
 * "result" member to the ProofData adapter taken from the Moshi instance, and toJson writes that
 * member back the same way. The result member is required and must not be null.
 */
package com.cytefen.android.repositories.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProofResultJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProofResult>() {
  private val options: JsonReader.Options = JsonReader.Options.of("result")

  private val proofDataAdapter: JsonAdapter<ProofResult.ProofData> =
      moshi.adapter<ProofResult.ProofData>(ProofResult.ProofData::class.java, emptySet(), "result")

  /**
   * Capacity 33 fits the text exactly: 21 characters of prefix, 11 of the name and one closing
   * parenthesis.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ProofResult").append(')')
  }

  override fun fromJson(reader: JsonReader): ProofResult {
    var result_: ProofResult.ProofData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for "result" and -1 for any other key; a repeated "result" key
      // overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> result_ = proofDataAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("result", "result", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the key was absent and no result was read, this throws missingProperty instead of
    // building an object.
    return ProofResult(
        result = result_ ?: throw Util.missingProperty("result", "result", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ProofResult?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("result")
    proofDataAdapter.toJson(writer, value_.result)
    writer.endObject()
  }
}
