/*
 * Reads and writes FormDraftValue.FormStringOptionDraftValue as a JSON object with an integer
 * "index" and a string "text", through Moshi. Reading walks the object's names, hands each known
 * value to an adapter obtained from Moshi, skips unknown names, and builds the value only after
 * the closing brace. Writing emits both fields in a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class FormDraftValue_FormStringOptionDraftValueJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormDraftValue.FormStringOptionDraftValue>() {
  /**
   * The position of each name sets what selectName returns: 0 for "index", 1 for "text", and -1
   * for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("index", "text")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "index")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  @Suppress("COMPATIBILITY", "MISSING_DEPENDENCY_CLASS", "MISSING_DEPENDENCY_SUPERCLASS")
  override fun toString(): String {
    return "GeneratedJsonAdapter(FormDraftValue.FormStringOptionDraftValue)"
  }

  override fun fromJson(reader: JsonReader): FormDraftValue.FormStringOptionDraftValue {
    var index: Int? = null
    var text: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails here instead of leaving the local unset, and a repeated name
        // overwrites the earlier value.
        0 -> index = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("index", "index", reader)
        1 -> text = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("text", "text", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A name absent from the object leaves its local null, which raises missingProperty.
    return FormDraftValue.FormStringOptionDraftValue(
        index = index ?: throw Util.missingProperty("index", "index", reader),
        text = text ?: throw Util.missingProperty("text", "text", reader)
        )
  }

  override fun toJson(writer: JsonWriter, value_: FormDraftValue.FormStringOptionDraftValue?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("index")
    intAdapter.toJson(writer, value_.index)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.endObject()
  }
}
