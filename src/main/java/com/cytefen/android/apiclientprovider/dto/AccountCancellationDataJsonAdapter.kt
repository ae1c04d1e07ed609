/*
 * Converts AccountCancellationData to and from a JSON object whose only recognized key is
 * "result", using Moshi's primitive int adapter for the number. Other keys are skipped, name and
 * value alike. Because the field is non-null, a null or missing "result" throws.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress(
  "DEPRECATION",
  "ArrayInDataClass",
  "RedundantVisibilityModifier",
  "UNCHECKED_CAST",
)
public class AccountCancellationDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<AccountCancellationData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("result")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "result")

  /**
   * 45 is the exact length of "GeneratedJsonAdapter(AccountCancellationData)".
   */
  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("AccountCancellationData").append(')') }

  public override fun fromJson(reader: JsonReader): AccountCancellationData {
    var result__: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Index 0 is "result", and -1 covers every unknown key. If "result" appears twice, the last
      // value is kept.
      when (reader.selectName(options)) {
        0 -> result__ = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result",
            "result", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"result": 3}, this yields AccountCancellationData(result = 3).
    return AccountCancellationData(
        result = result__ ?: throw Util.missingProperty("result", "result", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: AccountCancellationData?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("result")
    intAdapter.toJson(writer, value_.result)
    writer.endObject()
  }
}
