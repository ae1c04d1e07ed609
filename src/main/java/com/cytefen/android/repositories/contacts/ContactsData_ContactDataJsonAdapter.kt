/*
 * Converts a JSON object with string fields id, name and email to ContactsData.ContactData and
 * back. Keys may arrive in any order and unknown keys are skipped. Any required field that is null
 * or absent throws instead of yielding a partial contact.
 */
package com.cytefen.android.repositories.contacts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ContactsData_ContactDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ContactsData.ContactData>() {
  /**
   * Positions 0, 1 and 2 correspond to the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "email")

  /**
   * One String adapter serves all three fields.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("ContactsData.ContactData").append(')') }

  override fun fromJson(reader: JsonReader): ContactsData.ContactData {
    var id: String? = null
    var name: String? = null
    var email: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null value throws unexpectedNull rather than being stored.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        2 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Because a missing key throws missingProperty here, every parsed ContactData carries all
    // three strings.
    var result = ContactsData.ContactData(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        email = email ?: throw Util.missingProperty("email", "email", reader)
    )

    return result
  }

  override fun toJson(writer: JsonWriter, value_: ContactsData.ContactData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Fields are always written in the order id, name, email.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.endObject()
  }
}
