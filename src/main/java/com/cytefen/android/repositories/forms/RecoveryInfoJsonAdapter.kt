/*
 * Converts RecoveryInfo to and from a JSON object with keys formTitle and fieldNameMap, handing
 * each value to an adapter obtained from the Moshi instance at construction. Reading accepts the
 * two keys in any order, skips unknown keys and throws on a null or missing value. Writing always
 * emits both keys in a fixed order.
 */
package com.cytefen.android.repositories.forms

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RecoveryInfoJsonAdapter(moshi: Moshi) : JsonAdapter<RecoveryInfo>() {
    /**
     * The index order here is what selectName returns below: 0 for formTitle and 1 for
     * fieldNameMap.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("formTitle", "fieldNameMap")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "formTitle")

    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(
        Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
        emptySet(), "fieldNameMap")

    override fun toString(): String = StringBuilder(34)
        .append("GeneratedJsonAdapter(").append("RecoveryInfo").append(')')
        .toString()

    override fun fromJson(reader: JsonReader): RecoveryInfo {
        reader.beginObject()
        var formTitle: String? = null
        var fieldNameMap: Map<String, String>? = null
        while (reader.hasNext()) {
            // Names not in options give -1. If a key repeats, the later value wins because each
            // branch overwrites its variable.
            when (reader.selectName(options)) {
                0 -> {
                    formTitle = stringAdapter.fromJson(reader)
                    // An explicit JSON null is rejected here, separately from an absent key, which
                    // is caught after the loop.
                    if (formTitle == null) {
                        throw Util.unexpectedNull("formTitle", "formTitle", reader)
                    }
                }
                1 -> {
                    fieldNameMap = mapOfStringStringAdapter.fromJson(reader)
                    if (fieldNameMap == null) {
                        throw Util.unexpectedNull("fieldNameMap", "fieldNameMap", reader)
                    }
                }
                -1 -> {
                    // Both the name and its value must be skipped so the reader sits at the next
                    // key; for example, "x" in {"formTitle":"A","x":1,"fieldNameMap":{}} is
                    // dropped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (formTitle == null) {
            throw Util.missingProperty("formTitle", "formTitle", reader)
        }
        if (fieldNameMap == null) {
            throw Util.missingProperty("fieldNameMap", "fieldNameMap", reader)
        }
        return RecoveryInfo(
        formTitle = formTitle,
        fieldNameMap = fieldNameMap)
    }

    override fun toJson(writer: JsonWriter, value: RecoveryInfo?) {
        // A null RecoveryInfo is refused instead of being written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("formTitle")
        stringAdapter.toJson(writer, value.formTitle)
        writer.name("fieldNameMap")
        mapOfStringStringAdapter.toJson(writer, value.fieldNameMap)
        writer.endObject()
    }
}
