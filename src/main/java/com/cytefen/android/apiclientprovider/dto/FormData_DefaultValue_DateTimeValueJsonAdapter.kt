/*
 * Converts DateTimeValue to and from a JSON object with two required keys: value, a string, and
 * epochValue, a long. Each key is read by its own non-nullable adapter and checked for null right
 * after it is read. Each key is checked for presence once the object is closed. Unknown keys are
 * skipped, and toJson writes value first and then epochValue.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormData_DefaultValue_DateTimeValueJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormData.DefaultValue.DateTimeValue>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value", "epochValue")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "value")
    /**
     * The primitive long type is requested, so the numeric token is parsed as a long, and a JSON
     * null or a non-numeric token makes the read fail.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType, emptySet(),
        "epochValue"
    )

    override fun toString(): String {
        return "GeneratedJsonAdapter(FormData.DefaultValue.DateTimeValue)"
    }

    override fun fromJson(reader: JsonReader): FormData.DefaultValue.DateTimeValue {
        reader.beginObject()
        var value: String? = null
        var epochValue: Long? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // The string is stored as-is, and it is not compared with epochValue.
                    value = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value", reader)
                }

                1 -> {
                    // This field is declared as a nullable Long only so that "not seen yet" can be
                    // told apart from a real 0. For example, {"epochValue": 0} leaves it as 0, not
                    // null.
                    epochValue =
                        longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("epochValue", "epochValue", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // The arguments are evaluated in order, so when both keys are missing the error reports
        // value__ first.
        return FormData.DefaultValue.DateTimeValue(
            value = value ?: throw Util.missingProperty("value__", "value", reader),
            epochValue = epochValue ?: throw Util.missingProperty("epochValue", "epochValue", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: FormData.DefaultValue.DateTimeValue?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("value")
            stringAdapter.toJson(writer, value.value)
            writer.name("epochValue")
            longAdapter.toJson(writer, value.epochValue)
            writer.endObject()
        }
    }
}
