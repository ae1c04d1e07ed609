/*
 * Converts a radio option holding plain text between a JSON object and
 * FormData.Component.Radio.RadioOption.StringOption, through one "value" field. Reading loops over
 * the object's names, passes a matched "value" to the String adapter obtained from Moshi, ignores
 * any other name, and constructs the option after endObject. Writing emits that one field again.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class FormData_Component_Radio_RadioOption_StringOptionJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormData.Component.Radio.RadioOption.StringOption>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "value")

  /**
   * 71 characters: 21 for the prefix, 49 for the type name and 1 for the parenthesis.
   */
  public override fun toString(): String = buildString(71) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Radio.RadioOption.StringOption").append(')') }

  public override fun fromJson(reader: JsonReader): FormData.Component.Radio.RadioOption.StringOption {
      // Null until a "value" name is read; a later duplicate overwrites it, and if none is read,
      // the missingProperty check at construction throws.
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
          // Skipping only the name would leave the reader sitting on the unknown value, so both
          // calls are needed.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FormData.Component.Radio.RadioOption.StringOption(
        value = value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  public override
      fun toJson(writer: JsonWriter, value_: FormData.Component.Radio.RadioOption.StringOption?): Unit {
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("value")
      stringAdapter.toJson(writer, value_.value)
      writer.endObject()
  }
}
