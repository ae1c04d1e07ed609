/*
 * Converts SearchDataLegacy to and from a JSON object with the keys "results" and "totalCount",
 * handing each value to an adapter that Moshi supplies at construction. Reading records in a
 * bitmask which keys appeared; when both did it calls the normal constructor, otherwise it calls
 * the Kotlin defaults constructor by reflection so absent properties take their declared defaults.
 * Writing always emits both names in this fixed order.
 */
package com.cytefen.android.repositories.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class SearchDataLegacyJsonAdapter(moshi: Moshi) : JsonAdapter<SearchDataLegacy>() {
    /**
     * selectName returns the index in this list, so the order must match the when branches in
     * fromJson: 0 is results, 1 is totalCount.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("results", "totalCount")

    private val nullableListOfResultAdapter: JsonAdapter<List<SearchDataLegacy.Result>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, SearchDataLegacy.Result::class.java),
            emptySet(), "results")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "totalCount")

    /**
     * Caches the reflected defaults constructor; volatile so one thread's lookup is seen by
     * others, and a race between first calls only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SearchDataLegacy>? = null

    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("SearchDataLegacy").append(')') }

    override fun fromJson(reader: JsonReader): SearchDataLegacy {
        var results: List<SearchDataLegacy.Result>? = null
        var totalCount: Int? = null
        // Starts with all bits set; each key read clears its bit, and a bit still set tells the
        // defaults constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    results = nullableListOfResultAdapter.fromJson(reader)
                    mask0 = mask0 and (0x1.inv())
                }
                1 -> {
                    totalCount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (0x2.inv())
                }
                -1 -> {
                    // selectName leaves an unmatched name unread, so both the name and its value
                    // are skipped to ignore unknown keys.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both low bits cleared means both keys were read; with only totalCount present the mask
        // is 0xFFFFFFFD, so bit 0 makes results take its default.
        if (mask0 == 0xFFFFFFFC.toInt()) {
            return SearchDataLegacy(
                results = results,
                totalCount = totalCount
            )
        } else {
            val localConstructor: Constructor<SearchDataLegacy> = this.constructorRef
                ?: SearchDataLegacy::class.java.getDeclaredConstructor(
                    List::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                results,
                totalCount,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SearchDataLegacy?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("results")
        nullableListOfResultAdapter.toJson(writer, value_.results)
        writer.name("totalCount")
        nullableIntAdapter.toJson(writer, value_.totalCount)
        writer.endObject()
    }
}
