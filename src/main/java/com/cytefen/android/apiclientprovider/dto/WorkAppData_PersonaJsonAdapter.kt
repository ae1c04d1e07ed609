/*
 * Converts WorkAppData.Persona to and from a JSON object with the keys id, name, externalId and
 * pages, passing each value to an adapter obtained from the given Moshi. fromJson gathers the keys
 * in any order into locals and builds the Persona once the object closes, and toJson writes all
 * four keys in a fixed order. Only externalId may be absent or null.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class WorkAppData_PersonaJsonAdapter(moshi: Moshi) : JsonAdapter<WorkAppData.Persona>() {
    /**
     * Each name's position is the index that selectName returns, so the when branches in fromJson
     * must keep this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "externalId",
            "pages")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "externalId")
    private val listOfLongAdapter: JsonAdapter<List<Long>> = moshi.adapter(Types.newParameterizedType(
            MutableList::class.java, Long::class.javaObjectType), emptySet(), "pages")

    /**
     * The capacity of 41 equals the length of the result: 21 characters of prefix, 19 of type name
     * and one closing parenthesis.
     */
    override fun toString(): String = StringBuilder(41)
            .append("GeneratedJsonAdapter(").append("WorkAppData.Persona").append(')')
            .toString()

    override fun fromJson(reader: JsonReader): WorkAppData.Persona {
        // Each local stays null until its key is read, and if a key appears twice the later value
        // overwrites the earlier one.
        var id: Long? = null
        var name: String? = null
        var externalId: String? = null
        var pages: List<Long>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName returns -1 for an unknown key, and that key is dropped together
                    // with its value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                2 -> externalId = nullableStringAdapter.fromJson(reader)
                3 -> pages = listOfLongAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pages",
                        "pages", reader)
            }
        }
        reader.endObject()
        // Util.missingProperty throws when a required key never appeared, because an explicit null
        // would already have thrown inside the loop.
        return WorkAppData.Persona(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                externalId = externalId,
                pages = pages ?: throw Util.missingProperty("pages", "pages", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: WorkAppData.Persona?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("externalId")
        nullableStringAdapter.toJson(writer, value_.externalId)
        writer.name("pages")
        listOfLongAdapter.toJson(writer, value_.pages)
        writer.endObject()
    }
}
