/*
 * Converts a FormSubmitField.HyperlinkData to and from a JSON object with two required string
 * keys, "text" and "url". One String adapter from the Moshi instance serves both keys in both
 * directions. Reading accepts the keys in any order and skips unknown keys, building the object
 * only after the closing brace. Writing emits "text" and then "url".
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("ClassName", "DEPRECATION")
public class FormSubmitField_HyperlinkDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormSubmitField.HyperlinkData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("text", "url")

  /**
   * Although it is created with the name "text", this adapter also reads and writes "url", since
   * both are non-null strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("FormSubmitField.HyperlinkData").append(')') }

  override fun fromJson(reader: JsonReader): FormSubmitField.HyperlinkData {
    var text: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
        }
        1 -> {
            url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each absent key throws missingProperty here. For example, {"text":"Help"} is read to its end
    // and then fails on the url check.
    return FormSubmitField.HyperlinkData(
        text ?: throw Util.missingProperty("text", "text", reader),
        url ?: throw Util.missingProperty("url", "url", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FormSubmitField.HyperlinkData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
