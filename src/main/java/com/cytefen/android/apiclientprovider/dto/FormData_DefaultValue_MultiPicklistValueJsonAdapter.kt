/*
 * Converts MultiPicklistValue to and from a JSON object whose single key "value" holds an array of
 * strings, which maps to the options property. A list-of-String adapter is obtained from Moshi
 * once at construction and is used for both reading and writing, so both directions handle
 * elements the same way.
 */
package com.cytefen.android.apiclientprovider.dto

import com.cytefen.android.apiclientprovider.dto.FormData.DefaultValue.MultiPicklistValue
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

/**
 * ```
 * data class MultiPicklistValue(val options: List<String>)
 * ```
 *
 * ```
 * "value": [ "abc", "xyz" ]
 * ```
 */
public class FormData_DefaultValue_MultiPicklistValueJsonAdapter(moshi: Moshi) :
    JsonAdapter<MultiPicklistValue>() {
  /**
   * The capacity 62 is the exact length of the built text: 21 for "GeneratedJsonAdapter(", 40 for
   * the type name and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(62) {
    append("GeneratedJsonAdapter(").append("FormData.DefaultValue.MultiPicklistValue").append(')')
  }

  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "options")

  public override fun fromJson(reader: JsonReader): MultiPicklistValue {
    var options: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for "value" and -1 for any other key. If "value" appears twice, the
      // later array replaces the earlier one.
      when (reader.selectName(this.options)) {
        0 -> {
          options = listOfStringAdapter.fromJson(reader) ?: throw unexpectedNull("options_",
              "value", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object without a "value" key fails here with an exception; it does not produce an empty
    // list. A JSON null was already rejected inside the loop.
    return MultiPicklistValue(
        options = options ?: throw missingProperty("options_", "value", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: MultiPicklistValue?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    listOfStringAdapter.toJson(writer, value_.options)
    writer.endObject()
  }
}
