/*
 * Reads and writes the attachments field as a one-key JSON object whose "value" holds an array of
 * attachment records. The array and its elements are handled by the List<AttachmentData> adapter
 * that Moshi resolves. The key is mandatory: an explicit null or an absent key raises a Moshi data
 * exception naming the property, while any other key is skipped.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FormSubmitField_FormAttachmentsFieldJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormSubmitField.FormAttachmentsField>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  /**
   * The parameterized type asks Moshi for a list adapter whose elements are decoded as
   * AttachmentData.
   */
  private val listOfAttachmentDataAdapter: JsonAdapter<List<FormSubmitField.AttachmentData>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      FormSubmitField.AttachmentData::class.java), emptySet(), "value")

  override fun toString(): String = "GeneratedJsonAdapter(${"FormSubmitField.FormAttachmentsField"})"

  override fun fromJson(reader: JsonReader): FormSubmitField.FormAttachmentsField {
    var value_: List<FormSubmitField.AttachmentData>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A present but null "value" fails here, as soon as it is read; an empty array is accepted
        // and gives an empty list.
        0 -> value_ = listOfAttachmentDataAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("value__", "value", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // value_ still being null here means the key never appeared, as in {} or {"other":1}, and the
    // build fails instead of returning a field.
    return FormSubmitField.FormAttachmentsField(
        value = value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  /**
   * Null input throws rather than writing JSON null; a caller that needs JSON null must use the
   * nullSafe() wrapper.
   */
  override fun toJson(writer: JsonWriter, value: FormSubmitField.FormAttachmentsField?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    listOfAttachmentDataAdapter.toJson(writer, value.value)
    writer.endObject()
  }
}
