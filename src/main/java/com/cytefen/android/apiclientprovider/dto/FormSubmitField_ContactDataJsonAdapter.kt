/*
 * Converts the contact record to and from a JSON object with "name" and "email" keys. Both keys
 * are read and written through one nullable string adapter. Neither key is required, so a missing
 * key and an explicit JSON null both leave that property null, and {} decodes to a contact with
 * both values null.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FormSubmitField_ContactDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormSubmitField.ContactData>() {
  /**
   * The position of each name here is the index selectName returns below: 0 for "name" and 1 for
   * "email".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "email")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  override fun toString(): String = "GeneratedJsonAdapter(${"FormSubmitField.ContactData"})"

  override fun fromJson(reader: JsonReader): FormSubmitField.ContactData {
    var name: String? = null
    var email: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value, so {"name":"a","name":"b"} gives "b".
        0 -> name = nullableStringAdapter.fromJson(reader)
        1 -> email = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FormSubmitField.ContactData(
        name = name,
        email = email
    )
  }

  /**
   * Both keys are always passed to the writer; whether a null value shows up as a key/value pair
   * depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: FormSubmitField.ContactData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value.email)
    writer.endObject()
  }
}
