/*
 * Converts ProofResult.ProofData to and from JSON with Moshi. It reads and writes only the
 * proofRequestUrl member through a nullable String adapter and skips any other keys. Unlike the
 * outer ProofResult adapter, it never throws for a missing or null value.
 */
package com.cytefen.android.repositories.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ProofResult_ProofDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProofResult.ProofData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("proofRequestUrl")

  /**
   * Declared nullable so that a JSON null for proofRequestUrl becomes a Kotlin null instead of an
   * error.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String>(String::class.java, emptySet(), "proofRequestUrl")

  /**
   * Capacity 43 equals 21 prefix characters, 21 for the type name and one parenthesis.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ProofResult.ProofData").append(')')
  }

  override fun fromJson(reader: JsonReader): ProofResult.ProofData {
    var proofRequestUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> proofRequestUrl = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key leaves proofRequestUrl null, so no missingProperty check is needed.
    return ProofResult.ProofData(
        proofRequestUrl = proofRequestUrl
    )
  }

  override fun toJson(writer: JsonWriter, value_: ProofResult.ProofData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("proofRequestUrl")
    nullableStringAdapter.toJson(writer, value_.proofRequestUrl)
    writer.endObject()
  }
}
