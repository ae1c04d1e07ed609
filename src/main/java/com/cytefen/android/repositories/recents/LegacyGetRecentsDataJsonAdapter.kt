/*
 * Converts LegacyGetRecentsData to and from JSON with Moshi. fromJson reads the five known names
 * in any order, skips all others, and clears one mask bit for each property it sees. The entries
 * of the data list are decoded by the adapter Moshi supplies for LegacyGetRecentsData.Item. When
 * every name appeared, the object is built directly; otherwise a cached reflective constructor
 * receives the mask so that absent properties take their defaults. toJson writes all five
 * properties.
 */
package com.cytefen.android.repositories.recents

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LegacyGetRecentsDataJsonAdapter(
        moshi: Moshi
) : JsonAdapter<LegacyGetRecentsData>() {
    /**
     * The position of each name is the index selectName returns, which the branches 0 to 4 below
     * depend on.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("data", "pageNumber", "pageSize", "totalCount", "totalPages")
    /**
     * The parameterized List type makes Moshi resolve an element adapter for Item, and that
     * adapter is used for the whole list.
     */
    private val nullableListOfItemAdapter: JsonAdapter<List<LegacyGetRecentsData.Item>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    LegacyGetRecentsData.Item::class.java), emptySet(),
                    "data")
    /**
     * One boxed Int adapter serves all four paging counts, and it accepts JSON null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "pageNumber")

    override fun fromJson(reader: JsonReader): LegacyGetRecentsData? {
        reader.beginObject()
        var data: List<LegacyGetRecentsData.Item>? = null
        var pageNumber: Int? = null
        var pageSize: Int? = null
        var totalCount: Int? = null
        var totalPages: Int? = null
        // Bits still set mark properties that were absent and must take their defaults.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    data = nullableListOfItemAdapter.fromJson(reader)
                    // Bit n corresponds to constructor parameter n, and a JSON null still clears
                    // the bit because the key was present.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    pageNumber = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    pageSize = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    totalCount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    totalPages = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 is -1 with bits 0 to 4 cleared, so all five keys were seen. Example:
        // {"data":[],"pageNumber":1} leaves 0xfffffffc, so the else branch runs and pageSize,
        // totalCount and totalPages become null.
        return if (mask0 == 0xffffffe0.toInt()) {
            LegacyGetRecentsData(data, pageNumber, pageSize, totalCount, totalPages)
        } else {
            // The signature is the five properties followed by an Int mask and a marker parameter.
            // It is looked up only on the first partial object and then cached.
            val ctor: Constructor<LegacyGetRecentsData> = this.constructorRef
                    ?: LegacyGetRecentsData::class.java.getDeclaredConstructor(List::class.java,
                            Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                            Int::class.javaObjectType, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER)
                            .also { this.constructorRef = it }
            // null fills the marker slot.
            ctor.newInstance(data, pageNumber, pageSize, totalCount, totalPages, mask0, null)
        }
    }

    override fun toString(): String {
        // A capacity of 42 is 21 characters for the prefix, 20 for the type name and 1 for the
        // parenthesis.
        val sb = StringBuilder(42)
        sb.append("GeneratedJsonAdapter(").append("LegacyGetRecentsData").append(')')
        return sb.toString()
    }

    override fun toJson(writer: JsonWriter, value_: LegacyGetRecentsData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null properties are still passed to the writer, which omits them unless serializeNulls
        // is enabled.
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

    /**
     * Volatile makes the cached constructor visible across threads, and a concurrent first use
     * only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<LegacyGetRecentsData>? = null
}
