/*
 * Converts ApiResponse objects to and from JSON objects with the keys message, resultCode and
 * result, for one concrete type argument given at construction. Reading walks the object once,
 * sends each known key to its adapter, discards other keys and then builds the response. Writing
 * emits all three keys in a fixed order. The nested result value is handled by whichever adapter
 * the Moshi instance returns for that type argument.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.io.IOException
import java.lang.reflect.Type

class ApiResponseJsonAdapter<T>(moshi: Moshi, types: Array<Type>) : JsonAdapter<ApiResponse<T>>() {

    init {
        // The array holds the type arguments of ApiResponse, and with the single variable T,
        // types[0] is what the result adapter is built for, so any other count is rejected up
        // front.
        require(types.size == 1) { "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received " + types.size }
    }

    private val options: JsonReader.Options = JsonReader.Options.of("message", "resultCode", "result")

    private val nullableStringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "message")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "resultCode")

    private val nullableTNullableAnyAdapter: JsonAdapter<T?> = moshi.adapter(
        types[0],
        emptySet(), "result"
    )

    override fun toString(): String = "GeneratedJsonAdapter(ApiResponse)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): ApiResponse<T> {
        var message: String? = null
        var resultCode: Int? = null
        var result: T? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> message = nullableStringAdapter.fromJson(reader)
                // resultCode is the only required field: an explicit JSON null fails here and a
                // missing key fails at construction below, while a repeated key simply overwrites
                // the earlier value.
                1 -> resultCode = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("resultCode", "resultCode", reader)

                2 -> result = nullableTNullableAnyAdapter.fromJson(reader)
                -1 -> {
                    // selectName yields -1 for keys outside options, so the name and its whole
                    // value, nested or not, are skipped and the reader stays positioned at the
                    // next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return ApiResponse(
            message,
            resultCode ?: throw Util.missingProperty("resultCode", "resultCode", reader),
            result
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: ApiResponse<T>?) {
        // Null is refused rather than written, and callers that need JSON null wrap this adapter
        // with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("message")
            nullableStringAdapter.toJson(writer, value.message)
            writer.name("resultCode")
            intAdapter.toJson(writer, value.resultCode)
            writer.name("result")
            nullableTNullableAnyAdapter.toJson(writer, value.result)
            writer.endObject()
        }
    }
}
