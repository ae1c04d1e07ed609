/*
 * Reads and writes a MultiContactObjectValue as an object whose required "values" array is handed
 * to Moshi's adapter for List<ContactObjectValue>. Other names are skipped, the objectType key
 * among them, because objectType is fixed by the class. Writing emits only "values".
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class MultiContactObjectValueJsonAdapter(moshi: Moshi) :
    JsonAdapter<MultiContactObjectValue>() {
  private val options: JsonReader.Options = JsonReader.Options.of("values")

  /**
   * Built once from a parameterized List type, so each element goes through the ContactObjectValue
   * adapter that Moshi resolves.
   */
  private val listOfContactObjectValueAdapter: JsonAdapter<List<ContactObjectValue>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ContactObjectValue::class.java),
      emptySet(), "contacts")

  /**
   * Capacity 45: 21 prefix characters, 23 for the type name and one bracket.
   */
  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("MultiContactObjectValue").append(')')
  }

  public override fun fromJson(reader: JsonReader): MultiContactObjectValue? {
    var contacts: List<ContactObjectValue>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null array fails here, while an empty array is accepted as an empty list.
        0 -> contacts = listOfContactObjectValueAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("contacts", "values", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MultiContactObjectValue(
        contacts = contacts ?: throw Util.missingProperty("contacts", "values", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: MultiContactObjectValue?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("values")
    listOfContactObjectValueAdapter.toJson(writer, value_.contacts)
    writer.endObject()
  }
}
