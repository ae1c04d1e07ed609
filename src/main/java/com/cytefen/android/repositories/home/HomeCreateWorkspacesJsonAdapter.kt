/*
 * Converts HomeCreateWorkspaces to and from a JSON object with one required "name" string; any
 * other names are skipped when reading.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION")
class HomeCreateWorkspacesJsonAdapter(moshi: Moshi) : JsonAdapter<HomeCreateWorkspaces>() {
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("HomeCreateWorkspaces").append(')')
    }

    /**
     * Fails with unexpectedNull when name is a JSON null, and with missingProperty once the object
     * closes if name never appeared.
     */
    override fun fromJson(reader: JsonReader): HomeCreateWorkspaces {
        reader.beginObject()
        var name: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return HomeCreateWorkspaces(name ?: throw Util.missingProperty("name", "name", reader))
    }

    /**
     * Writes only name. A null value throws, so nullable use needs nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: HomeCreateWorkspaces?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }
    /**
     * These are declared after the methods, but property initializers run when the adapter is
     * constructed, so both are set before fromJson or toJson can run.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("name")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "name")
}
