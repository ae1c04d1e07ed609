/*
 * Reads and writes FormSubmitField.AttachmentData as a JSON object with the keys name, size, type
 * and uploadKey. fromJson matches each key by index against `options`. It passes each value to the
 * shared String adapter or the primitive Int adapter and skips unknown keys. It builds the object
 * only after endObject, and a missing or null property throws through Util. toJson writes all four
 * keys in a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * A @[JsonAdapter] generated for [com.cytefen.android.apiclientprovider.dto.FormSubmitField.AttachmentData].
 */
public class FormSubmitField_AttachmentDataJsonAdapter(moshi: Moshi) :
  JsonAdapter<FormSubmitField.AttachmentData>() {
  /**
   * The index order must match the `when` branches in fromJson: 0 is name, 1 is size, 2 is type
   * and 3 is uploadKey.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "size", "type", "uploadKey")

  /**
   * One String adapter serves name, type and uploadKey.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  public override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("FormSubmitField.AttachmentData").append(')')
  }

  public override fun fromJson(reader: JsonReader): FormSubmitField.AttachmentData {
    // Locals start as null so an absent key can be told apart from a present one; for example, an
    // object holding only name and size fails at the type check.
    var name: String? = null
    var size: Int? = null
    var type: String? = null
    var uploadKey: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for any key that is not in options.
      when (reader.selectName(options)) {
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        1 -> size = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
        2 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        3 -> uploadKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uploadKey",
            "uploadKey", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The required checks run after the whole object is read, so a repeated key keeps its last
    // value.
    return FormSubmitField.AttachmentData(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        size = size ?: throw Util.missingProperty("size", "size", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        uploadKey = uploadKey ?: throw Util.missingProperty("uploadKey", "uploadKey", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: FormSubmitField.AttachmentData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("size")
    intAdapter.toJson(writer, value_.size)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("uploadKey")
    stringAdapter.toJson(writer, value_.uploadKey)
    writer.endObject()
  }

  /**
   * Declared last, but it is initialized during construction, before fromJson or toJson can use
   * it.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
      emptySet(), "size")
}
