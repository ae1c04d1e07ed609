/*
 * Converts ContactArrayValue to and from a JSON object with one "values" field, an array of
 * ContactObject entries kept in the Kotlin property value. The list adapter comes from Moshi for a
 * List of ContactObject, so the format of each entry is decided there. fromJson skips unknown
 * names and throws on a null or missing array. toJson requires a non-null value and always writes
 * the "values" name.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class FormData_Component_Logic_Rule_RuleValueArray_ContactArrayValueJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormData.Component.Logic.Rule.RuleValueArray.ContactArrayValue>() {
  private val options: JsonReader.Options = JsonReader.Options.of("values")

  private val listOfContactObjectAdapter: JsonAdapter<List<FormData.ContactObject>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      FormData.ContactObject::class.java), emptySet(), "value")

  override fun toString(): String = buildString(84) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.RuleValueArray.ContactArrayValue")
      append(')') }

  override fun fromJson(reader: JsonReader):
      FormData.Component.Logic.Rule.RuleValueArray.ContactArrayValue {
    reader.beginObject()
    var value_: List<FormData.ContactObject>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If "values" appears more than once, the last array read replaces the earlier ones, since
        // each match reassigns value_.
        0 -> value_ = listOfContactObjectAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "value__", "values", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // endObject consumes the closing brace before the result is built, leaving the reader at the
    // token after this object.
    reader.endObject()
    return FormData.Component.Logic.Rule.RuleValueArray.ContactArrayValue(
        value = value_ ?: throw Util.missingProperty("value__", "values", reader)
    )
  }

  override
      fun toJson(writer: JsonWriter,
      value_: FormData.Component.Logic.Rule.RuleValueArray.ContactArrayValue?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("values")
    listOfContactObjectAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
