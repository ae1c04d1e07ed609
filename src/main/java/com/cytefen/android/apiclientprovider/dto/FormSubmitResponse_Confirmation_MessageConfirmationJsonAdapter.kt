/*
 * Converts MessageConfirmation to and from a JSON object with the keys "message" and
 * "hideFooterOnConfirmation", both optional and nullable. Reading tracks in a bit mask whether
 * hideFooterOnConfirmation, the only parameter with a default, was present. If it was present, the
 * data class constructor is called directly. If not, a reflective constructor that applies Kotlin
 * defaults is looked up and cached. Writing passes both properties to their adapters, message
 * first.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("ClassName", "DEPRECATION")
public class FormSubmitResponse_Confirmation_MessageConfirmationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormSubmitResponse.Confirmation.MessageConfirmation>() {
  private val options: JsonReader.Options = JsonReader.Options.of("message",
      "hideFooterOnConfirmation")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "hideFooterOnConfirmation")

  @Volatile
  private var constructorRef: Constructor<FormSubmitResponse.Confirmation.MessageConfirmation>? = null

  override fun toString(): String = buildString(73) {
      append("GeneratedJsonAdapter(").append("FormSubmitResponse.Confirmation.MessageConfirmation").append(')') }

  override fun fromJson(reader: JsonReader): FormSubmitResponse.Confirmation.MessageConfirmation {
    var message: String? = null
    var hideFooterOnConfirmation: Boolean? = null
    // A set bit marks a parameter left to its default. Starting at -1 sets every bit, and bit 1
    // (value 2) belongs to hideFooterOnConfirmation. message has no tracked bit, so an absent
    // message simply stays null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            message = nullableStringAdapter.fromJson(reader)
        }
        1 -> {
            hideFooterOnConfirmation = nullableBooleanAdapter.fromJson(reader)
            // Clearing bit 1 turns -1 into 0xfffffffd, recording that the key was present even if
            // its value was null.
            mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"message":"Thanks","hideFooterOnConfirmation":true} leaves mask0 at 0xfffffffd and
    // returns here. {"message":"Thanks"} keeps mask0 at -1 and falls through to the reflective
    // constructor.
    if (mask0 == 0xfffffffd.toInt()) {
      return FormSubmitResponse.Confirmation.MessageConfirmation(
          message = message,
          hideFooterOnConfirmation = hideFooterOnConfirmation
      )
    }
    // The constructor taking the parameters plus an int mask and a marker is looked up only while
    // constructorRef is null, then stored for later calls.
    val localConstructor: Constructor<FormSubmitResponse.Confirmation.MessageConfirmation> = this.constructorRef ?:
        FormSubmitResponse.Confirmation.MessageConfirmation::class.java.getDeclaredConstructor(String::class.java,
        Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
        message,
        hideFooterOnConfirmation,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: FormSubmitResponse.Confirmation.MessageConfirmation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("hideFooterOnConfirmation")
    nullableBooleanAdapter.toJson(writer, value_.hideFooterOnConfirmation)
    writer.endObject()
  }
}
