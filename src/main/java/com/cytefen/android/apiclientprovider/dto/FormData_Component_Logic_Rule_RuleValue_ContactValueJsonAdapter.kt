/*
 * Reads and writes a ContactValue as a single-key JSON object {"value": {...}}. The nested contact
 * object goes in both directions to the FormData.ContactObject adapter that Moshi supplies when
 * this adapter is built. Unknown keys are skipped on read and toJson writes only the one key, so
 * extra input fields are lost in a round trip.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_Component_Logic_Rule_RuleValue_ContactValueJsonAdapter(moshi: Moshi) : JsonAdapter<FormData.Component.Logic.Rule.RuleValue.ContactValue>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val contactObjectAdapter: JsonAdapter<FormData.ContactObject> =
      moshi.adapter(FormData.ContactObject::class.java, emptySet(), "value")

  override fun toString(): String = buildString(74) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.RuleValue.ContactValue")
      .append(')') }

  override fun fromJson(reader: JsonReader): FormData.Component.Logic.Rule.RuleValue.ContactValue {
    var value__: FormData.ContactObject? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null contact under "value" fails here at once, rather than at the missing-property
        // check below.
        0 -> value__ = contactObjectAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
            "value", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FormData.Component.Logic.Rule.RuleValue.ContactValue(
        value__ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  override fun toJson(writer: JsonWriter,
      value_: FormData.Component.Logic.Rule.RuleValue.ContactValue?) {
    // Null input is rejected outright, so callers that may hold null must call nullSafe() on this
    // adapter.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    contactObjectAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
