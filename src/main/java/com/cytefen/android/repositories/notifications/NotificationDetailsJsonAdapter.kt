/*
 * Reads and writes NotificationDetails as a JSON object with one key, template, and hands the
 * value to Moshi's nullable String adapter. Unknown keys are skipped. When template is absent, the
 * object is built through a reflective constructor that takes a default mask, so the Kotlin
 * default applies; that constructor is looked up once and then cached.
 */
package com.cytefen.android.repositories.notifications

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotificationDetailsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<NotificationDetails>() {
  private val options: JsonReader.Options = JsonReader.Options.of("template")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "template")

  @Volatile
  private var constructorRef: Constructor<NotificationDetails>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("NotificationDetails").append(')')
  }

  override fun fromJson(reader: JsonReader): NotificationDetails {
    var template: String? = null
    // Bit 0 set means template is still missing; reading the key clears it, so -1 becomes -2.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          template = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -2
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All other bits stay set, so -2 means every parameter was read and no default is needed.
    if (mask0 == -2) {
      return NotificationDetails(
        template = template
)
    }
    val localConstructor: Constructor<NotificationDetails> = this.constructorRef ?:
        NotificationDetails::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Mask -1 tells the constructor to use template's default (null); the trailing null fills the
    // marker parameter.
    return localConstructor.newInstance(
        template,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: NotificationDetails?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("template")
    nullableStringAdapter.toJson(writer, value_.template)
    writer.endObject()
  }
}
