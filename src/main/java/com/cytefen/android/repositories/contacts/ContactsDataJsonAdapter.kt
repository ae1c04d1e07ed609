/*
 * Converts a contacts-page JSON object to ContactsData and back. fromJson reads the keys in any
 * order into nullable locals, matching each name against the options table. It hands the data
 * array to a list adapter that Moshi builds for ContactData. It builds the result only after the
 * object closes, once every field has been seen. toJson writes the five fields in a fixed order.
 */
package com.cytefen.android.repositories.contacts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ContactsDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ContactsData>() {
  /**
   * selectName returns a position in this list, so this order must match the when branches 0 to 4
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pageNumber", "pageSize",
      "totalPages", "totalCount", "data")

  /**
   * One Int adapter reads and writes all four counters.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "pageNumber")

  /**
   * Moshi supplies the adapter for a List of ContactData, and each element of the data array is
   * read through it.
   */
  private val listOfContactDataAdapter: JsonAdapter<List<ContactsData.ContactData>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, ContactsData.ContactData::class.java),
      emptySet(), "data")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ContactsData").append(')') }

  override fun fromJson(reader: JsonReader): ContactsData {
    // Each local stays null until its key is read, so a null after the loop means the key was
    // absent.
    var pageNumber: Int? = null
    var pageSize: Int? = null
    var totalPages: Int? = null
    var totalCount: Int? = null
    var data: List<ContactsData.ContactData>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Any key not in options, whether extra or misspelled, yields -1.
      when (reader.selectName(options)) {
        // A known key whose value is JSON null fails here, before the missing-key checks below.
        0 -> pageNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageNumber",
            "pageNumber", reader)
        1 -> pageSize = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageSize", "pageSize",
            reader)
        2 -> totalPages = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalPages",
            "totalPages", reader)
        3 -> totalCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalCount",
            "totalCount", reader)
        4 -> data = listOfContactDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
            "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well leaves the reader on the next key, so unknown fields never
          // fail parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each field is checked separately: for example, a page that has data but lacks totalCount
    // still throws missingProperty.
    var result = ContactsData(
        pageNumber = pageNumber ?: throw Util.missingProperty("pageNumber", "pageNumber", reader),
        pageSize = pageSize ?: throw Util.missingProperty("pageSize", "pageSize", reader),
        totalPages = totalPages ?: throw Util.missingProperty("totalPages", "totalPages", reader),
        totalCount = totalCount ?: throw Util.missingProperty("totalCount", "totalCount", reader),
        data = data ?: throw Util.missingProperty("data_", "data", reader)
    )

    return result
  }

  override fun toJson(writer: JsonWriter, value_: ContactsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in declaration order, whatever order they were read in.
    writer.beginObject()
    writer.name("pageNumber")
    intAdapter.toJson(writer, value_.pageNumber)
    writer.name("pageSize")
    intAdapter.toJson(writer, value_.pageSize)
    writer.name("totalPages")
    intAdapter.toJson(writer, value_.totalPages)
    writer.name("totalCount")
    intAdapter.toJson(writer, value_.totalCount)
    writer.name("data")
    listOfContactDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
