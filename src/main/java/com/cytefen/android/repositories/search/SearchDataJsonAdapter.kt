/*
 * Converts SearchData to and from JSON with Moshi. fromJson walks one object and routes "results"
 * to a list adapter for List<SearchData.Result> built from the Moshi instance. It routes
 * "totalCount" to an Int adapter, then builds SearchData only if both arrived non-null. toJson
 * writes the same two members in a fixed order.
 */
package com.cytefen.android.repositories.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SearchDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SearchData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("results", "totalCount")

  /**
   * Types.newParameterizedType keeps the element type, so Moshi resolves the Result adapter for
   * each list element.
   */
  private val listOfResultAdapter: JsonAdapter<List<SearchData.Result>> =
      moshi.adapter<List<SearchData.Result>>(Types.newParameterizedType(List::class.java,
      SearchData.Result::class.java), emptySet(), "results")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "totalCount")

  /**
   * Capacity 32 is 21 prefix characters, 10 for SearchData and one parenthesis.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("SearchData").append(')')
  }

  override fun fromJson(reader: JsonReader): SearchData {
    var results: List<SearchData.Result>? = null
    var totalCount: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Index 0 is results and index 1 is totalCount, following the Options order; any other key
      // is skipped along with its value.
      when (reader.selectName(options)) {
        0 -> results = listOfResultAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("results", "results", reader)
        1 -> totalCount = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("totalCount", "totalCount", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key throws missingProperty, and results is checked first; for example,
    // {"results":[]} with no totalCount fails here.
    return SearchData(
        results = results ?: throw Util.missingProperty("results", "results", reader),
        totalCount = totalCount ?: throw Util.missingProperty("totalCount", "totalCount", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SearchData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("results")
    listOfResultAdapter.toJson(writer, value_.results)
    writer.name("totalCount")
    intAdapter.toJson(writer, value_.totalCount)
    writer.endObject()
  }
}
