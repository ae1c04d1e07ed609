/*
 * Converts SimpleResponse to and from a JSON object with a nullable message and a required integer
 * resultCode. Reading matches each key by index against a fixed options table, hands the value to
 * a Moshi adapter built in the constructor, skips unknown keys, and builds the result only after
 * the object closes, throwing if resultCode never appeared or was null. Writing emits both keys in
 * fixed order and rejects a null value.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class SimpleResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SimpleResponse>() {
    /**
     * selectName returns the position of the matched name in this list, so 0 must stay message and
     * 1 resultCode for the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("message", "resultCode")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
            String::class.java, emptySet(), "message")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "resultCode")


    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): SimpleResponse {
        reader.beginObject()
        var message: String? = null
        var errorCode: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> message = nullableStringAdapter.fromJson(reader)
                1 -> errorCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resultCode",
                        "resultCode", reader)
                -1 -> {

                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"message":"ok"} reaches here with errorCode still null and throws a
        // missing-property error, while {"resultCode":null} already fails at the null check while
        // reading.
        return SimpleResponse( message = message, resultCode = errorCode ?: throw Util.missingProperty("resultCode", "resultCode", reader))
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: SimpleResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.name("resultCode")
        intAdapter.toJson(writer, value.resultCode)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "SimpleResponse" + ")"
    }
}
