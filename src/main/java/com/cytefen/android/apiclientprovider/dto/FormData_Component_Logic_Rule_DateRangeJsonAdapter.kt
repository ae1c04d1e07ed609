/*
 * Converts a DateRange to and from a JSON object with start and end fields, each a
 * FormData.DefaultValue.DateTimeValue. One DateTimeValue adapter serves both fields, so whatever
 * form it reads and writes applies equally to both ends. fromJson accepts the fields in any order
 * and skips unknown names, and toJson writes start and then end.
 */
package com.cytefen.android.apiclientprovider.dto

import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.DateRange
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_Component_Logic_Rule_DateRangeJsonAdapter(moshi: Moshi) :
    JsonAdapter<DateRange>() {
  private val options: JsonReader.Options = JsonReader.Options.of("start", "end")

  /**
   * The name start is the field name passed to this lookup, yet the same instance also reads and
   * writes end.
   */
  private val dateTimeValueAdapter: JsonAdapter<FormData.DefaultValue.DateTimeValue> =
      moshi.adapter(FormData.DefaultValue.DateTimeValue::class.java, emptySet(), "start")

  /**
   * Capacity 61 is the exact length of the result: 21 characters of prefix, 39 of type name and 1
   * for the closing parenthesis.
   */
  override fun toString(): String = buildString(61) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.DateRange").append(')')
    }

  override fun fromJson(reader: JsonReader): DateRange {
    var start: FormData.DefaultValue.DateTimeValue? = null
    var end: FormData.DefaultValue.DateTimeValue? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          start =
              dateTimeValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("start", "start",
                  reader)
        }
        1 -> {
          end =
              dateTimeValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("end", "end",
                  reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only presence is checked here, and the two values are passed on without being compared.
    return DateRange(
        start = start ?: throw Util.missingProperty("start", "start", reader),
        end = end ?: throw Util.missingProperty("end", "end", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DateRange?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("start")
    dateTimeValueAdapter.toJson(writer, value_.start)
    writer.name("end")
    dateTimeValueAdapter.toJson(writer, value_.end)
    writer.endObject()
  }
}
