/*
 * Reads and writes IsDateBetween as a JSON object with a string "key" and two date bounds, "start"
 * and "end", both handled by one shared DateValue adapter. Parsing takes the fields in any order
 * and skips unknown names. All three fields must be present and non-null before the rule is built,
 * and no check compares start with end. Writing emits key, start and end in that order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_Component_Logic_Rule_IsDateBetweenJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormData.Component.Logic.Rule.IsDateBetween>() {
  private val options: JsonReader.Options = JsonReader.Options.of("key", "start", "end")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  /**
   * Both bounds share the DateValue type, so this one instance decodes and encodes "end" as well,
   * despite the "start" name passed to Moshi.
   */
  private val dateValueAdapter: JsonAdapter<FormData.Component.Logic.Rule.RuleValue.DateValue> =
      moshi.adapter(FormData.Component.Logic.Rule.RuleValue.DateValue::class.java, emptySet(),
          "start")

  /**
   * 65 is the exact result length: 21 prefix characters, 43 for the type name and one closing
   * parenthesis.
   */
  override fun toString(): String = buildString(65) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.IsDateBetween").append(')') }

  override fun fromJson(reader: JsonReader): FormData.Component.Logic.Rule.IsDateBetween {
    var key: String? = null
    var start: FormData.Component.Logic.Rule.RuleValue.DateValue? = null
    var end: FormData.Component.Logic.Rule.RuleValue.DateValue? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        1 -> start = dateValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("start", "start",
            reader)
        // Index 2 is "end", the third option; an object that lacks it still parses the other
        // fields and then fails at the missingProperty check after endObject.
        2 -> end = dateValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("end", "end",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FormData.Component.Logic.Rule.IsDateBetween(
        key = key ?: throw Util.missingProperty("key", "key", reader),
        start = start ?: throw Util.missingProperty("start", "start", reader),
        end = end ?: throw Util.missingProperty("end", "end", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FormData.Component.Logic.Rule.IsDateBetween?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("start")
    dateValueAdapter.toJson(writer, value_.start)
    writer.name("end")
    dateValueAdapter.toJson(writer, value_.end)
    writer.endObject()
  }
}
