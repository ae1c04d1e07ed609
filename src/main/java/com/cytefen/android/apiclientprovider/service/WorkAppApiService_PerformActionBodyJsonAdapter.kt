/*
 * Converts PerformActionBody to and from JSON for Moshi, reading and writing a single actionInputs
 * string array through a delegate adapter. While reading, a bit mask records whether the field was
 * present. The object is then built either directly or through the constructor that applies Kotlin
 * defaults.
 */
package com.cytefen.android.apiclientprovider.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class WorkAppApiService_PerformActionBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WorkAppApiService.PerformActionBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("actionInputs")

  private val arrayOfStringAdapter: JsonAdapter<Array<String>> =
      moshi.adapter(Types.arrayOf(String::class.java), emptySet(), "actionInputs")

  @Volatile
  private var constructorRef: Constructor<WorkAppApiService.PerformActionBody>? = null

  override fun toString(): String = buildString(57) {
    append("GeneratedJsonAdapter(").append("WorkAppApiService.PerformActionBody").append(')')
  }

  override fun fromJson(reader: JsonReader): WorkAppApiService.PerformActionBody {
    var actionInputs: Array<String>? = null
    // A set bit 0 means actionInputs is still unset; -1 marks every parameter as defaulted.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null is rejected here rather than replaced with the default.
          actionInputs = arrayOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "actionInputs", "actionInputs", reader)
          // Clearing bit 0 records that actionInputs was read, leaving the mask at 0xfffffffe.
          mask0 = 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"actionInputs":["a"]} leaves the mask at 0xfffffffe, so the plain constructor is
    // used. {} keeps the mask at -1, so the default-aware constructor supplies an empty array.
    return if (mask0 == 0xfffffffe.toInt()) {
      WorkAppApiService.PerformActionBody(
        actionInputs = actionInputs!!
      )
    } else {
      // The default-aware constructor is looked up by reflection once and cached in the volatile
      // field; a race between threads only repeats the lookup.
      val localConstructor: Constructor<WorkAppApiService.PerformActionBody> =
          this.constructorRef ?:
          WorkAppApiService.PerformActionBody::class.java.getDeclaredConstructor(Array<String>::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          actionInputs,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: WorkAppApiService.PerformActionBody?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("actionInputs")
    arrayOfStringAdapter.toJson(writer, value.actionInputs)
    writer.endObject()
  }
}
