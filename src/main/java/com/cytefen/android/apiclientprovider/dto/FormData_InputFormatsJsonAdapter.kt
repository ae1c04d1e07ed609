/*
 * Maps InputFormats to a JSON object whose optional "phone" key holds a list of PhoneFormat
 * entries. Each element is decoded by the adapter Moshi supplies for PhoneFormat, through the list
 * adapter built at construction, so every element must meet that adapter's rules. Neither a
 * missing key nor a JSON null is an error; both leave phoneFormats null.
 */
package com.cytefen.android.apiclientprovider.dto

import com.cytefen.android.apiclientprovider.dto.FormData.InputFormats
import com.cytefen.android.apiclientprovider.dto.FormData.PhoneFormat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * ```
 * data class InputFormats(val phoneFormats: List<PhoneFormat>?)
 * ```
 *
 * ```
 * "inputFormats": {
 *   "phone": [ ... ]
 * }
 * ```
 */
public class FormData_InputFormatsJsonAdapter(moshi: Moshi) : JsonAdapter<InputFormats>() {
  public override fun toString(): String = buildString(43) {
    append("GeneratedJsonAdapter(").append("FormData.InputFormats").append(')')
  }

  private val options: JsonReader.Options = JsonReader.Options.of("phone")

  /**
   * The adapter is declared nullable so that "phone": null decodes to null instead of throwing.
   */
  private val nullableListOfPhoneFormatAdapter: JsonAdapter<List<PhoneFormat>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PhoneFormat::class.java), emptySet(),
      "phoneFormats")

  public override fun fromJson(reader: JsonReader): InputFormats {
    var phoneFormats: List<PhoneFormat>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          phoneFormats = nullableListOfPhoneFormatAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With no "phone" key the local variable stays null, so {} decodes to
    // InputFormats(phoneFormats = null).
    return InputFormats(
        phoneFormats = phoneFormats
    )
  }

  public override fun toJson(writer: JsonWriter, value_: InputFormats?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // The key is always written. When phoneFormats is null, the adapter writes a JSON null, and
    // the writer drops it together with the name unless serializeNulls is set.
    writer.name("phone")
    nullableListOfPhoneFormatAdapter.toJson(writer, value_.phoneFormats)
    writer.endObject()
  }
}
