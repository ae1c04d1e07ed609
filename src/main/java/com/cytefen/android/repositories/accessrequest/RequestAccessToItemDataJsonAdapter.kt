package com.cytefen.android.repositories.accessrequest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class RequestAccessToItemDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RequestAccessToItemData>() {
  /**
   * selectName returns indices 0, 1 and 2 in this name order. Reordering the names breaks the when
   * branches below.
   */
  private val options: JsonReader.Options =
    JsonReader.Options.of("access", "url", "requestReason")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "access")

  override fun fromJson(reader: JsonReader): RequestAccessToItemData {
    var access: String? = null
    var url: String? = null
    var requestReason: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          access = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("access", "access",
              reader)
        }
        1 -> {
          url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        }
        2 -> {
          requestReason = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requestReason", "requestReason", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every field is required. A JSON null throws unexpectedNull while reading, and an absent key
    // throws missingProperty here.
    return RequestAccessToItemData(
        access = access ?: throw Util.missingProperty("access", "access", reader),
        url = url ?: throw Util.missingProperty("url", "url", reader),
        requestReason = requestReason ?: throw Util.missingProperty("requestReason",
            "requestReason", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: RequestAccessToItemData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("access")
    stringAdapter.toJson(writer, value.access)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.name("requestReason")
    stringAdapter.toJson(writer, value.requestReason)
    writer.endObject()
  }

  /**
   * A capacity of 45 is the exact length: 21 for "GeneratedJsonAdapter(", 23 for the class name
   * and 1 for ")".
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("RequestAccessToItemData").append(')')
    }
}
