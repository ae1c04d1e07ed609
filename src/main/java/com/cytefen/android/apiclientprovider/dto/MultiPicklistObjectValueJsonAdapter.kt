/*
 * Reads and writes a MultiPicklistObjectValue as an object whose required "values" array of
 * strings maps to the options property. Unknown names, such as objectType, are skipped, and
 * writing emits only "values".
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class MultiPicklistObjectValueJsonAdapter(moshi: Moshi) :
    JsonAdapter<MultiPicklistObjectValue>() {
  private val options: JsonReader.Options = JsonReader.Options.of("values")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "options")

  /**
   * Capacity 46: 21 prefix characters, 24 for the type name and one bracket.
   */
  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("MultiPicklistObjectValue").append(')')
  }

  public override fun fromJson(reader: JsonReader): MultiPicklistObjectValue? {
    var options: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // The local variable shadows the options table, so the table must be reached through this.
      when (reader.selectName(this.options)) {
        // A null array raises an unexpected-null error, and a repeated key keeps the last array.
        0 -> options = listOfStringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("options_", "values", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key leaves null here and raises a missing-property error.
    return MultiPicklistObjectValue(
        options = options ?: throw Util.missingProperty("options_", "values", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: MultiPicklistObjectValue?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("values")
    listOfStringAdapter.toJson(writer, value_.options)
    writer.endObject()
  }
}
