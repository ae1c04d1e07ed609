/*
 * Converts a select option that carries a contact between a JSON object and
 * FormData.Component.Select.SelectOption.ContactOption, using one "value" field. fromJson checks
 * each name against a one-entry options table, lets the ContactObject adapter from Moshi read a
 * matched value, skips other names, and constructs the option once the object is closed. toJson
 * writes the one field back through the same adapter.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class FormData_Component_Select_SelectOption_ContactOptionJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormData.Component.Select.SelectOption.ContactOption>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val contactObjectAdapter: JsonAdapter<FormData.ContactObject> =
      moshi.adapter(FormData.ContactObject::class.java, emptySet(), "value")

  /**
   * The capacity of 74 is the exact length: 21 for the prefix, 52 for the type name and 1 for the
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(74) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Select.SelectOption.ContactOption").append(')')
      }

  public override fun fromJson(reader: JsonReader):
      FormData.Component.Select.SelectOption.ContactOption {
      // Stays null until "value" is read, and a repeated name overwrites it; a JSON null throws
      // unexpectedNull, while a missing name throws missingProperty after endObject.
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
          // Skipping the value as well as the name keeps the reader on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FormData.Component.Select.SelectOption.ContactOption(
        value = value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  public override
      fun toJson(writer: JsonWriter, value_: FormData.Component.Select.SelectOption.ContactOption?): Unit {
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("value")
      contactObjectAdapter.toJson(writer, value_.value)
      writer.endObject()
  }
}
