/*
 * Reads and writes WorkAppData.AppOwner as a JSON object with the keys email, firstName and
 * lastName, using string adapters taken once from the given Moshi. Decoding accepts the keys in
 * any order and skips unknown ones. Encoding writes the three keys in that fixed order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WorkAppData_AppOwnerJsonAdapter(moshi: Moshi) : JsonAdapter<WorkAppData.AppOwner>() {
  /**
   * selectName returns a key's position in this list, so the numbered branches in fromJson must
   * follow the same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("email", "firstName", "lastName")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "email")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "firstName")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("WorkAppData.AppOwner").append(')') }

  override fun fromJson(reader: JsonReader): WorkAppData.AppOwner {
    reader.beginObject()
    var email: String? = null
    var firstName: String? = null
    var lastName: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for email fails here at once. A missing email fails only when the
        // object is built below, so the two cases report different errors.
        0 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
            reader)
        1 -> firstName = nullableStringAdapter.fromJson(reader)
        2 -> lastName = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return WorkAppData.AppOwner(
        email = email ?: throw Util.missingProperty("email", "email", reader),
        firstName = firstName,
        lastName = lastName
    )
  }

  override fun toJson(writer: JsonWriter, value_: WorkAppData.AppOwner?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("firstName")
    nullableStringAdapter.toJson(writer, value_.firstName)
    writer.name("lastName")
    nullableStringAdapter.toJson(writer, value_.lastName)
    writer.endObject()
  }
}
