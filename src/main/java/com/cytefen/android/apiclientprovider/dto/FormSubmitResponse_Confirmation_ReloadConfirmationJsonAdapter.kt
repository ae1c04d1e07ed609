/*
 * Converts a reload confirmation to and from a JSON object whose only known key, "message", is an
 * optional string. Unknown keys are skipped, and a null or absent message both yield a
 * confirmation whose message is null.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class FormSubmitResponse_Confirmation_ReloadConfirmationJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormSubmitResponse.Confirmation.ReloadConfirmation>() {
  private val options: JsonReader.Options = JsonReader.Options.of("message")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "message")

  /**
   * Capacity 72 matches the result: 21 prefix characters, 50 for the type name and one bracket.
   */
  public override fun toString(): String = buildString(72) {
      append("GeneratedJsonAdapter(").append("FormSubmitResponse.Confirmation.ReloadConfirmation").append(')')
  }

  public override
      fun fromJson(reader: JsonReader): FormSubmitResponse.Confirmation.ReloadConfirmation? {
    var message: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null is accepted and stored as null, unlike the required redirect URL.
        0 -> message = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FormSubmitResponse.Confirmation.ReloadConfirmation(message = message)
  }

  public override fun toJson(writer: JsonWriter,
      value_: FormSubmitResponse.Confirmation.ReloadConfirmation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    // A null message is written as a null value, and whether the key is kept depends on the
    // writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
