/*
 * Reads and writes ErrorResponse as a JSON object keyed message, errorCode and refId. fromJson
 * collects the fields in any order into locals, skips unknown keys and builds the response only
 * after endObject. toJson writes the three keys in that fixed order. One string adapter serves
 * both message and refId.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.io.IOException

class ErrorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("message", "errorCode", "refId")

    private val nullableStringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "message")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "errorCode")

    override fun toString(): String = "GeneratedJsonAdapter(ErrorResponse)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): ErrorResponse {
        var message: String? = null
        var errorCode: Int? = null
        var refId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> message = nullableStringAdapter.fromJson(reader)
                // errorCode must be a non-null number: JSON null throws here and a missing key
                // throws at construction below, so an ErrorResponse is never built without one.
                1 -> errorCode = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("errorCode", "errorCode", reader)

                2 -> refId = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Keys not listed in options are consumed here, name and value, so extra
                    // fields in the body do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return ErrorResponse(
            message,
            errorCode ?: throw Util.missingProperty("errorCode", "errorCode", reader),
            refId
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: ErrorResponse?) {
        if (value == null) {
            // Null input is rejected, and nullSafe() is the way to get a null written instead.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("message")
            nullableStringAdapter.toJson(writer, value.message)
            writer.name("errorCode")
            intAdapter.toJson(writer, value.errorCode)
            writer.name("refId")
            nullableStringAdapter.toJson(writer, value.refId)
            writer.endObject()
        }
    }
}
