/*
 * Converts FormSubmitResponse to and from a JSON object with the keys "confirmation" and
 * "submissionId", both required and non-null. The confirmation value is handed to the Confirmation
 * adapter from the Moshi instance, so how a variant is chosen depends on that adapter.
 * submissionId is read as a plain string. Unknown keys are skipped, and writing emits confirmation
 * first, then submissionId.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION")
public class FormSubmitResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormSubmitResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("confirmation", "submissionId")

  /**
   * This adapter is resolved once, when this adapter is constructed, so the Moshi instance must
   * already supply an adapter for Confirmation at that point.
   */
  private val confirmationAdapter: JsonAdapter<FormSubmitResponse.Confirmation> =
      moshi.adapter(FormSubmitResponse.Confirmation::class.java, emptySet(), "confirmation")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "submissionId")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("FormSubmitResponse").append(')') }

  override fun fromJson(reader: JsonReader): FormSubmitResponse {
    var confirmation: FormSubmitResponse.Confirmation? = null
    var submissionId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            confirmation = confirmationAdapter.fromJson(reader) ?: throw Util.unexpectedNull("confirmation", "confirmation", reader)
        }
        1 -> {
            submissionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("submissionId", "submissionId", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both checks run only after endObject, so the keys may arrive in either order. For example,
    // {"submissionId":"42"} is read fully and then fails on confirmation.
    return FormSubmitResponse(
        confirmation = confirmation ?: throw Util.missingProperty("confirmation", "confirmation", reader),
        submissionId = submissionId ?: throw Util.missingProperty("submissionId", "submissionId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FormSubmitResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("confirmation")
    confirmationAdapter.toJson(writer, value_.confirmation)
    writer.name("submissionId")
    stringAdapter.toJson(writer, value_.submissionId)
    writer.endObject()
  }
}
