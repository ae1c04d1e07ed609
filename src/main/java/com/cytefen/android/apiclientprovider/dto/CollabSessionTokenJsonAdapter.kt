/*
 * Converts CollabSessionToken to and from a JSON object whose only key is collabSessionToken.
 * fromJson walks the object's names, hands the matched value to a string adapter taken from the
 * Moshi instance, and builds the token only after the object closes. toJson writes the same key
 * back.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CollabSessionTokenJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CollabSessionToken>() {
  /**
   * selectName returns index 0 for the collabSessionToken key and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("collabSessionToken")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "collabSessionToken")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("CollabSessionToken").append(')')
  }

  override fun fromJson(reader: JsonReader): CollabSessionToken {
    var collabSessionToken: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails here at once, and if the key repeats, the last value wins.
          collabSessionToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "collabSessionToken", "collabSessionToken", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // If the key never appeared, the local is still null, and missingProperty raises an error
    // instead of a token being built.
    reader.endObject()
    return CollabSessionToken(
        collabSessionToken = collabSessionToken ?: throw Util.missingProperty("collabSessionToken",
            "collabSessionToken", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CollabSessionToken?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("collabSessionToken")
    stringAdapter.toJson(writer, value_.collabSessionToken)
    writer.endObject()
  }
}
