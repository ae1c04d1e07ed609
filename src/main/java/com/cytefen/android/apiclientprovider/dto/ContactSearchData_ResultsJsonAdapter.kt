/*
 * Reads and writes ContactSearchData.Results as a JSON object with one key,
 * "orgSearchResultItemList", whose array goes through a list adapter for SearchResult. That
 * property has a default, so fromJson records in a bit mask whether the key appeared. It then
 * calls either the plain constructor or the Kotlin defaults constructor, which it finds by
 * reflection and caches.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ContactSearchData_ResultsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContactSearchData.Results>() {
    private val options: JsonReader.Options = JsonReader.Options.of("orgSearchResultItemList")

    private val listOfSearchResultAdapter: JsonAdapter<List<ContactSearchData.SearchResult>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ContactSearchData.SearchResult::class.java), emptySet(), "orgSearchResultItemList")

    /**
     * Volatile, so a constructor cached by one thread is seen by the others; threads racing on the
     * first lookup each find and store it.
     */
    @Volatile
    private var constructorRef: Constructor<ContactSearchData.Results>? = null

    public override fun toString(): String {
        return buildString(47) {
            append("GeneratedJsonAdapter(").append("ContactSearchData.Results").append(')')
        }
    }

    public override fun fromJson(reader: JsonReader): ContactSearchData.Results? {
        var orgSearchResultItemList: List<ContactSearchData.SearchResult>? = null
        // Every bit starts set, which means "use the default"; bit 0 stands for
        // orgSearchResultItemList.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here throws instead of falling back to the empty list, because
                    // the property is non-null.
                    orgSearchResultItemList = listOfSearchResultAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("orgSearchResultItemList", "orgSearchResultItemList", reader)
                    // Clears bit 0, so -1 becomes -2 (0xfffffffe), marking the list as supplied.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the key was present, the mask is -2 and the list is passed straight in. If the key
        // was absent, the mask stays -1 and the defaults constructor ignores the null list and
        // uses emptyList().
        return if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            ContactSearchData.Results(
                orgSearchResultItemList = orgSearchResultItemList!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ContactSearchData.Results> =
                this.constructorRef ?:
                ContactSearchData.Results::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // The arguments follow the constructor's parameters: the list, the mask, then null for
            // the marker parameter.
            localConstructor.newInstance(
                orgSearchResultItemList,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: ContactSearchData.Results?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("orgSearchResultItemList")
        listOfSearchResultAdapter.toJson(writer, value_.orgSearchResultItemList)
        writer.endObject()
    }
}
