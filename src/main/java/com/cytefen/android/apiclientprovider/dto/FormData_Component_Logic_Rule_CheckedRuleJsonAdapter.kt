/*
 * Converts a CheckedRule to and from a JSON object whose only field is the string key. fromJson
 * walks the object's names, passes the key value to the String adapter and skips every other name.
 * The rule is built after endObject, and toJson writes the single field back.
 */
package com.cytefen.android.apiclientprovider.dto

import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.CheckedRule
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_Component_Logic_Rule_CheckedRuleJsonAdapter(moshi: Moshi) : JsonAdapter<CheckedRule>() {
  private val options: JsonReader.Options = JsonReader.Options.of("key")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "key")

  override fun toString(): String = buildString(63) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic.Rule.CheckedRule").append(')')
    }

  override fun fromJson(reader: JsonReader): CheckedRule {
    var key: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A repeated key replaces the earlier value, and an explicit JSON null throws here
          // instead of being stored.
          key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object without key, such as {}, reaches this point with key still null and fails with a
    // missing-property error.
    return CheckedRule(
        key = key ?: throw Util.missingProperty("key", "key", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CheckedRule?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.endObject()
  }
}
