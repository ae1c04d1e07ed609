/*
 * Serializes a FormData.Component.Heading as a JSON object with key, hidden, four optional text
 * values and an optional logic list. fromJson reads the values into locals and tracks in a bitmask
 * whether the defaulted key and hidden were present. It builds the object directly when both were
 * present, and otherwise through a reflected default-argument constructor cached in
 * constructorRef. toJson writes all seven names in the options order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class FormData_Component_HeadingJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormData.Component.Heading>() {
  /**
   * Position in this list gives the index selectName returns, from 0 for key through 6 for logic;
   * any other name yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "hidden", "title",
      "description", "richTitle", "richDescription", "logic")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "hidden")

  /**
   * Used for title, description, richTitle and richDescription alike, so each of them may be null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  private val nullableListOfLogicAdapter: JsonAdapter<List<FormData.Component.Logic>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, FormData.Component.Logic::class.java),
      emptySet(), "logic")

  /**
   * Caches the reflected constructor across calls; volatile makes a stored reference visible to
   * other threads.
   */
  @Volatile
  private var constructorRef: Constructor<FormData.Component.Heading>? = null

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Heading").append(')') }

  public override fun fromJson(reader: JsonReader): FormData.Component.Heading {
    var key: String? = null
    // The false start value only gives the local a type; it reaches the object only when hidden
    // was read, because otherwise bit 1 makes the constructor take the default.
    var hidden: Boolean? = false
    var title: String? = null
    var description: String? = null
    var richTitle: String? = null
    var richDescription: String? = null
    var logic: List<FormData.Component.Logic>? = null
    // Bit 0 stands for key and bit 1 for hidden; a bit left set asks the constructor for that
    // default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            key = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("key", "key", reader)
            mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
            // An explicit JSON null for hidden fails here instead of falling back to the default.
            hidden = booleanAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("hidden", "hidden", reader)
            mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> title = nullableStringAdapter.fromJson(reader)
        3 -> description = nullableStringAdapter.fromJson(reader)
        4 -> richTitle = nullableStringAdapter.fromJson(reader)
        5 -> richDescription = nullableStringAdapter.fromJson(reader)
        6 -> logic = nullableListOfLogicAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means both bits were cleared, so key and hidden came from the JSON and the cast
    // and the !! cannot fail.
    if (mask0 == 0xfffffffc.toInt()) {
      @Suppress("UNCHECKED_CAST") val _result = FormData.Component.Heading(
          key as String, hidden!!, title, description, richTitle, richDescription,
          logic
      )
      return _result
    } else {
      // With either bit still set, for example mask 0xfffffffd when only hidden was missing, the
      // mask and a null marker are passed so the constructor fills in the missing defaults.
      val localConstructor: Constructor<FormData.Component.Heading> =
          this.constructorRef ?: FormData.Component.Heading::class.java.getDeclaredConstructor(String::class.java,
          kotlin.Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
              String::class.java, String::class.java, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      val _result = localConstructor.newInstance(key, hidden, title, description, richTitle,
          richDescription, logic, mask0, null)
      return _result
    }
  }

  public override fun toJson(writer: JsonWriter, value_: FormData.Component.Heading?) {
    // Null cannot be written by this adapter; callers wrap it with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("hidden")
    booleanAdapter.toJson(writer, value_.hidden)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("richTitle")
    nullableStringAdapter.toJson(writer, value_.richTitle)
    writer.name("richDescription")
    nullableStringAdapter.toJson(writer, value_.richDescription)
    writer.name("logic")
    nullableListOfLogicAdapter.toJson(writer, value_.logic)
    writer.endObject()
  }
}
