/*
 * Reads and writes FormDraftValue.FormSymbolDraftValue as a JSON object holding a string "text"
 * and a "symbol" decoded by Moshi's adapter for DisplayValue.Message. Names are matched against a
 * fixed options table, known values go to their adapters, and unknown names are skipped. The
 * object is built once the closing brace is consumed, and writing emits "text" then "symbol".
 */
package com.cytefen.android.apiclientprovider.dto

import com.cytefen.smsheet.DisplayValue
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class FormDraftValue_FormSymbolDraftValueJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormDraftValue.FormSymbolDraftValue>() {
  /**
   * Index 0 maps to "text" and 1 to "symbol", while any other name yields -1 and is skipped below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("text", "symbol")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  private val messageAdapter: JsonAdapter<DisplayValue.Message> =
      moshi.adapter(DisplayValue.Message::class.java, emptySet(), "symbol")

  @Suppress("COMPATIBILITY", "MISSING_DEPENDENCY_CLASS", "MISSING_DEPENDENCY_SUPERCLASS")
  override fun toString(): String {
    return "GeneratedJsonAdapter(FormDraftValue.FormSymbolDraftValue)"
  }

  override fun fromJson(reader: JsonReader): FormDraftValue.FormSymbolDraftValue {
    var text: String? = null
    var symbol: DisplayValue.Message? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> text = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("text", "text", reader)
        // How the symbol's contents are read is decided by the DisplayValue.Message adapter this
        // Moshi instance supplies, and a JSON null is rejected.
        1 -> symbol = messageAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("symbol", "symbol", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FormDraftValue.FormSymbolDraftValue(
        text = text ?: throw Util.missingProperty("text", "text", reader),
        symbol = symbol ?: throw Util.missingProperty("symbol", "symbol", reader)
        )
  }

  override fun toJson(writer: JsonWriter, value_: FormDraftValue.FormSymbolDraftValue?) {
    // A null value throws, so callers that need null written must wrap this adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("symbol")
    messageAdapter.toJson(writer, value_.symbol)
    writer.endObject()
  }
}
