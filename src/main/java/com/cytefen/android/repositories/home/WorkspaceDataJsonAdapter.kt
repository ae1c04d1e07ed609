/*
 * Reads and writes WorkspaceData as a JSON object. id is a required number and name is an optional
 * string. Keys the adapter does not know are skipped, and toJson writes id first, then name.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WorkspaceDataJsonAdapter(moshi: Moshi) : JsonAdapter<WorkspaceData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")
    /**
     * Because this adapter is nullable, a JSON null for name is stored as null rather than
     * rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")

    override fun toString(): String = "GeneratedJsonAdapter(WorkspaceData)"

    override fun fromJson(reader: JsonReader): WorkspaceData {
        var id: Long? = null
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null id throws at once. An id left out entirely is only caught after the
                // object ends.
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                // A name that is null or left out both leave name as null, and neither case is an
                // error.
                1 -> name = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only id is checked for presence, since name may stay null.
        return WorkspaceData(id = id ?: throw Util.missingProperty("id", "id", reader), name = name)
    }

    override fun toJson(writer: JsonWriter, value_: WorkspaceData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
