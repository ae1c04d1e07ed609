/*
 * Converts GetFavoritesData to and from a JSON object with five optional keys. fromJson reads each
 * known key and clears that key's bit in a mask. It then uses the plain constructor when every key
 * appeared, or a cached reflective constructor that lets Kotlin default the absent fields to null.
 * toJson writes all five keys in a fixed order.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class GetFavoritesDataJsonAdapter(moshi: Moshi) :
        JsonAdapter<GetFavoritesData>() {
    /**
     * Filled on first need and reused afterwards; a race between threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<GetFavoritesData>? = null

    /**
     * selectName returns the index of a matched key in this list, or -1 for any other key, so this
     * order must match the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "pageNumber",
    "pageSize", "totalCount", "totalPages")

    private val nullableListOfItemAdapter:
            JsonAdapter<List<GetFavoritesData.Item>?> =
            moshi.adapter(
                    Types.newParameterizedType(List::class.java, GetFavoritesData.Item::class.java),
                    emptySet(), "data")

    /**
     * One boxed-Int adapter serves all four paging fields, so a JSON null is accepted for any of
     * them.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "pageNumber")

    /**
     * Capacity 38 is exactly the length of the finished text: 21 + 16 + 1 characters.
     */
    public override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(")
            append("GetFavoritesData")
            append(')')
            }

    public override fun fromJson(reader: JsonReader): GetFavoritesData? {
        var data: List<GetFavoritesData.Item>? = null
        var pageNumber: Int? = null
        var pageSize: Int? = null
        var totalCount: Int? = null
        var totalPages: Int? = null
        // Bit i stands for constructor parameter i and is cleared once its key is read, even when
        // the value is null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    data = nullableListOfItemAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    pageNumber = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    pageSize = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    totalCount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    totalPages = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -0x20 is -1 with the low five bits cleared, so every key appeared; with only data and
        // pageNumber present the mask is -4 and the else branch runs.
        return if (mask0 == -0x20) {
            GetFavoritesData(
                data = data,
                pageNumber = pageNumber,
                pageSize = pageSize,
                totalCount = totalCount,
                totalPages = totalPages
            )
        } else {
            // Looks up the constructor that takes the five values plus an int mask and a
            // DefaultConstructorMarker; Kotlin applies the default for each parameter whose mask
            // bit is set.
            val localConstructor: Constructor<GetFavoritesData> = this.constructorRef ?:
                    GetFavoritesData::class.java.getDeclaredConstructor(List::class.java,
                    Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // With mask -4, pageSize, totalCount and totalPages take their default null.
            localConstructor.newInstance(
                data,
                pageNumber,
                pageSize,
                totalCount,
                totalPages,
                mask0,
                null
			)
        }
    }

    /**
     * A null value throws here; nullSafe() handles null before this method is reached.
     */
    public override fun toJson(writer: JsonWriter, value_: GetFavoritesData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys whose value is null are left out unless the writer's serializeNulls setting is on.
        writer.beginObject()
        writer.name("data")
        nullableListOfItemAdapter.toJson(writer, value_.data)
        writer.name("pageNumber")
        nullableIntAdapter.toJson(writer, value_.pageNumber)
        writer.name("pageSize")
        nullableIntAdapter.toJson(writer, value_.pageSize)
        writer.name("totalCount")
        nullableIntAdapter.toJson(writer, value_.totalCount)
        writer.name("totalPages")
        nullableIntAdapter.toJson(writer, value_.totalPages)
        writer.endObject()
    }
}
