/*
 * Converts a redirect confirmation to and from a JSON object with one required string,
 * "redirectUrl". Reading checks each name against the options table, keeps the matched value and
 * skips the rest, then builds the result once the object closes. Writing requires a non-null
 * value.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class FormSubmitResponse_Confirmation_RedirectConfirmationJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormSubmitResponse.Confirmation.RedirectConfirmation>() {
  private val options: JsonReader.Options = JsonReader.Options.of("redirectUrl")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "redirectUrl")

  /**
   * Capacity 74 is the exact length of the result: 21 prefix characters, 52 for the type name and
   * one closing bracket.
   */
  public override fun toString(): String = buildString(74) {
      append("GeneratedJsonAdapter(").append("FormSubmitResponse.Confirmation.RedirectConfirmation").append(')')
  }

  public override
      fun fromJson(reader: JsonReader): FormSubmitResponse.Confirmation.RedirectConfirmation? {
    var redirectUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails here, while a repeated key simply overwrites the earlier
          // value.
          redirectUrl = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("redirectUrl", "redirectUrl", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A null at this point means the key never appeared, so a missing-property error is raised.
    return FormSubmitResponse.Confirmation.RedirectConfirmation(
        redirectUrl = redirectUrl ?: throw Util.missingProperty("redirectUrl", "redirectUrl",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter,
      value_: FormSubmitResponse.Confirmation.RedirectConfirmation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("redirectUrl")
    stringAdapter.toJson(writer, value_.redirectUrl)
    writer.endObject()
  }
}
