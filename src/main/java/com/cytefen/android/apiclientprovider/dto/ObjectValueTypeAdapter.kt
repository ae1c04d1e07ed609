/*
 * Maps any JSON value onto ObjectValue by its token. Objects go to the ObjectValueObject adapter
 * that Moshi passes in, while strings, numbers and booleans become wrapped scalars, and anything
 * else becomes null. Writing reverses this by runtime type.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class ObjectValueTypeAdapter {

    @FromJson
    fun fromJson(reader: JsonReader, objectAdapter: JsonAdapter<ObjectValueObject>): ObjectValue? {
        return when (reader.peek()) {
            JsonReader.Token.BEGIN_OBJECT -> {
                // Decoding a peeked copy lets the real reader skip the whole object in finally, so
                // it ends past the object whether decoding succeeded or failed.
                val peeked = reader.peekJson()
                try {
                    objectAdapter.fromJson(peeked)
                } catch (e: JsonDataException) {
                    // Skip objects the adapter cannot read
                    null
                } finally {
                    reader.skipValue()
                }
            }
            JsonReader.Token.STRING -> StringObjectValue(reader.nextString())
            // Every number is read as a Double, so 3 becomes 3.0.
            JsonReader.Token.NUMBER -> NumericObjectValue(reader.nextDouble())
            JsonReader.Token.BOOLEAN -> BooleanObjectValue(reader.nextBoolean())
            else -> {
                reader.skipValue()
                null
            }
        }
    }

    @ToJson
    fun toJson(writer: JsonWriter, objectValue: ObjectValue?, objectAdapter: JsonAdapter<ObjectValueObject>) {
        when (objectValue) {
            is StringObjectValue -> writer.value(objectValue.value)
            is NumericObjectValue -> writer.value(objectValue.value)
            is BooleanObjectValue -> writer.value(objectValue.value)
            is ObjectValueObject -> objectAdapter.toJson(writer, objectValue)
            null -> writer.nullValue()
        }
    }
}
