/*
 * Converts DataLabels to and from a JSON object holding the single key "labelType", whose value is
 * read and written by the LabelType adapter taken from Moshi. Reading scans the keys first and
 * builds the object only after the closing brace.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class DataLabelsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DataLabels>() {
    /**
     * The position of each name in this list is the index selectName returns, so branch 0 below
     * means "labelType".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("labelType")

    private val labelTypeAdapter: JsonAdapter<LabelType> = moshi.adapter<LabelType>(LabelType::class.java,
        emptySet(), "labelType")

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("DataLabels").append(')')
    }

    override fun fromJson(reader: JsonReader): DataLabels {
      var labelType: LabelType? = null
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> {
              val labelTypeParsed = labelTypeAdapter.fromJson(reader)
              if (labelTypeParsed != null) {
                labelType = labelTypeParsed
              } else {
                // An explicit JSON null fails here; a key that never appears fails after the loop
                // through missingProperty instead.
                throw Util.unexpectedNull("labelType", "labelType", reader)
              }
          }
          -1 -> {
            // Any other key is skipped together with its value, so extra fields do not break the
            // read.
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      return DataLabels(
          labelType = labelType ?: throw Util.missingProperty("labelType", "labelType", reader)
      )
    }

    override fun toJson(writer: JsonWriter, value_: DataLabels?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("labelType")
        labelTypeAdapter.toJson(writer, value_.labelType)
        writer.endObject()
    }
}
