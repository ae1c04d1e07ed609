/*
 * Converts a radio option that carries a contact between a JSON object and
 * FormData.Component.Radio.RadioOption.ContactOption, through a single "value" field. fromJson
 * matches each name against a one-entry options table, hands the matched value to the
 * ContactObject adapter taken from Moshi at construction, and builds the result only after the
 * object closes. toJson writes the same single field through the same adapter.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class FormData_Component_Radio_RadioOption_ContactOptionJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormData.Component.Radio.RadioOption.ContactOption>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val contactObjectAdapter: JsonAdapter<FormData.ContactObject> =
      moshi.adapter(FormData.ContactObject::class.java, emptySet(), "value")

  /**
   * The capacity of 72 is the exact length: 21 for "GeneratedJsonAdapter(", 50 for the type name
   * and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(72) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Radio.RadioOption.ContactOption").append(')') }

  public override fun fromJson(reader: JsonReader):
      FormData.Component.Radio.RadioOption.ContactOption {
      // If "value" appears twice, the last one wins; a JSON null fails at once, while an absent
      // field fails only after endObject.
      var value_: FormData.ContactObject? = null
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
      0 -> {
          // FormData.ContactObject value__ = value_ -> value
          value_ = contactObjectAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
              "value", reader)
          
      }
      -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The name and its value are both skipped so that the reader lands on the next name;
          // unknown fields are ignored, not rejected.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FormData.Component.Radio.RadioOption.ContactOption(
        value = value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  public override
      fun toJson(writer: JsonWriter, value_: FormData.Component.Radio.RadioOption.ContactOption?): Unit {
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("value")
      contactObjectAdapter.toJson(writer, value_.value)
      writer.endObject()
  }
}
