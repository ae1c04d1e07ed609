/*
 * Passes a JSON value through Moshi as its exact bytes, read and written without parsing; a JSON
 * null reads as the bytes null.
 */
package com.cytefen.android.apiclientprovider

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import java.io.ByteArrayInputStream

import okio.ByteString
import okio.buffer
import okio.source

class RawJsonAdapter : JsonAdapter<ByteString>() {
    override fun toJson(writer: JsonWriter, value: ByteString?) {
        if (value == null) {
            writer.jsonValue(null)
        } else {
            // Bytes go out verbatim, so they must already hold one complete JSON value.
            writer.value(ByteArrayInputStream(value.toByteArray()).source().buffer())
        }
    }

    override fun fromJson(reader: JsonReader): ByteString? {
        // Reads the next json value unparsed, as raw bytes
        return reader.nextSource().readByteString()
    }
}
