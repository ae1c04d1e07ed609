/*
 * Converts a select option holding plain text between a JSON object and
 * FormData.Component.Select.SelectOption.StringOption, using one "value" field. Reading passes a
 * matched "value" to the String adapter obtained from Moshi, skips anything else, and builds the
 * option after the object closes. Writing emits that field through the same adapter.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class FormData_Component_Select_SelectOption_StringOptionJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormData.Component.Select.SelectOption.StringOption>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "value")

  /**
   * 73 characters: 21 for "GeneratedJsonAdapter(", 51 for the type name and 1 for the parenthesis.
   */
  public override fun toString(): String = buildString(73) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Select.SelectOption.StringOption").append(')')
      }

  public override fun fromJson(reader: JsonReader):
      FormData.Component.Select.SelectOption.StringOption {
      // The last "value" read wins; a JSON null fails immediately, and absence fails at
      // construction through missingProperty.
      var value_: String? = null
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
      0 -> {
          // kotlin.String value__ = value_ -> value
          value_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
              reader)
          
      }
      -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Name and value are both skipped, so unknown fields are ignored without leaving the
          // reader mid-pair.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FormData.Component.Select.SelectOption.StringOption(
        value = value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  public override
      fun toJson(writer: JsonWriter, value_: FormData.Component.Select.SelectOption.StringOption?): Unit {
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("value")
      stringAdapter.toJson(writer, value_.value)
      writer.endObject()
  }
}
