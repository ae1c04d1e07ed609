/*
 * Converts the string list draft value to and from a JSON object whose single stringList key holds
 * an array of strings. Array elements go through the List<String> adapter that Moshi builds.
 * fromJson checks the field after the object ends, and toJson writes the one key back out.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FormDraftValue_FormStringListDraftValueJsonAdapter(moshi: Moshi) : JsonAdapter<FormDraftValue.FormStringListDraftValue>() {
    private val options: JsonReader.Options = JsonReader.Options.of("stringList")

    /**
     * Built from a List<String> parameterized type, so each element is read as a String by the
     * adapter Moshi resolves for it.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
                    "stringList")

    override fun toString(): String = buildString(61) {
        append("GeneratedJsonAdapter(").append("FormDraftValue.FormStringListDraftValue").append(')')
    }

    override fun fromJson(reader: JsonReader): FormDraftValue.FormStringListDraftValue {
        var stringList: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A null array fails here and [] gives an empty list; if the key repeats, the
                // later array replaces the earlier one.
                0 -> stringList = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "stringList", "stringList", reader)
            }
        }
        reader.endObject()

        // Without a stringList key, as in {}, missingProperty is thrown instead of defaulting to
        // an empty list.
        return FormDraftValue.FormStringListDraftValue(stringList ?: throw Util.missingProperty("stringList",
                "stringList", reader))
    }

    override fun toJson(writer: JsonWriter, value_: FormDraftValue.FormStringListDraftValue?) {
        // Null input throws; callers who want null written must wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("stringList")
        listOfStringAdapter.toJson(writer, value_.stringList)
        writer.endObject()
    }
}
