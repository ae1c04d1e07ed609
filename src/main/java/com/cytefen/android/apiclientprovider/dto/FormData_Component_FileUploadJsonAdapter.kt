/*
 * Converts a FormData.Component.FileUpload to and from a JSON object with eight named values,
 * using one delegate adapter per value type. fromJson gathers values into locals and requires key.
 * A one-bit mask records whether required came from the JSON: if it did, the plain constructor is
 * called; if not, a cached reflected default-argument constructor supplies its default. toJson
 * writes all eight names in the same order as the options list.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class FormData_Component_FileUploadJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormData.Component.FileUpload>() {
  /**
   * Position in this list is the index selectName returns, from 0 for key through 7 for logic;
   * unknown names yield -1 and are skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "label", "description",
      "richDescription", "required", "maxFileSize", "maxFileCount", "logic")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  /**
   * Shared by label, description and richDescription, each of which accepts a JSON null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "label")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "required")

  /**
   * Boxed Long and Int types, so a JSON null becomes a null property instead of failing.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "maxFileSize")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "maxFileCount")

  private val nullableListOfLogicAdapter: JsonAdapter<List<FormData.Component.Logic>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, FormData.Component.Logic::class.java),
      emptySet(), "logic")

  /**
   * Holds the reflected constructor after its first lookup; volatile makes the stored reference
   * visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<FormData.Component.FileUpload>? = null

  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("FormData.Component.FileUpload").append(')')
      }

  public override fun fromJson(reader: JsonReader): FormData.Component.FileUpload {
    var key: String? = null
    var label: String? = null
    var description: String? = null
    var richDescription: String? = null
    var required: Boolean? = false
    var maxFileSize: Long? = null
    var maxFileCount: Int? = null
    var logic: List<FormData.Component.Logic>? = null
    // Only bit 4 is ever cleared here, matching the position of required among the constructor
    // parameters; the other parameters carry no bit of their own.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // key has no mask bit. An explicit null fails here through unexpectedNull, and absence
        // fails later through missingProperty in either construction branch.
        0 -> key = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("key", "key", reader)
        1 -> label = nullableStringAdapter.fromJson(reader)
        2 -> description = nullableStringAdapter.fromJson(reader)
        3 -> richDescription = nullableStringAdapter.fromJson(reader)
        4 -> {
            required = booleanAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("required", "required", reader)
            // Clears bit 4, so -1 becomes 0xffffffef.
            mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> maxFileSize = nullableLongAdapter.fromJson(reader)
        6 -> maxFileCount = nullableIntAdapter.fromJson(reader)
        7 -> logic = nullableListOfLogicAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only after required was read, so every argument is known and the plain constructor is
    // used.
    if (mask0 == 0xffffffef.toInt()) {
      @Suppress("UNCHECKED_CAST") val _result = FormData.Component.FileUpload(
          key ?: throw Util.missingProperty("key", "key", reader),
          label,
          description,
          richDescription,
          required!!,
          maxFileSize,
          maxFileCount,
          logic
      )
      return _result
    } else {
      // Reached when required was absent and the mask is still -1. Bit 4 is set, so the
      // constructor uses its default for required and not the false placeholder passed in. The
      // lookup lists boxed Long and Int to match the nullable parameters.
      val localConstructor: Constructor<FormData.Component.FileUpload> =
          this.constructorRef ?: FormData.Component.FileUpload::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
              Long::class.javaObjectType, Int::class.javaObjectType, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      @Suppress("UNCHECKED_CAST")
      val _result = localConstructor.newInstance(
          key ?: throw Util.missingProperty("key", "key", reader),
          label,
          description,
          richDescription,
          required,
          maxFileSize,
          maxFileCount,
          logic,
          mask0,
          null
      )
      return _result
    }
  }

  public override fun toJson(writer: JsonWriter, value_: FormData.Component.FileUpload?) {
    // Null cannot be written by this adapter; callers wrap it with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null properties go through the nullable adapters; whether a null entry appears in the output
    // depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value_.label)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("richDescription")
    nullableStringAdapter.toJson(writer, value_.richDescription)
    writer.name("required")
    booleanAdapter.toJson(writer, value_.required)
    writer.name("maxFileSize")
    nullableLongAdapter.toJson(writer, value_.maxFileSize)
    writer.name("maxFileCount")
    nullableIntAdapter.toJson(writer, value_.maxFileCount)
    writer.name("logic")
    nullableListOfLogicAdapter.toJson(writer, value_.logic)
    writer.endObject()
  }
}
