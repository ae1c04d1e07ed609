/*
 * Reads and writes GetWorkspaceData as JSON by matching its five property names. fromJson reads
 * each known name through a sub-adapter and records in a bit mask which names it saw. It then
 * builds the object directly when all five appeared, or through a cached reflective constructor
 * that applies defaults when some are missing. toJson writes the five names in a fixed order. The
 * Moshi instance passed in supplies the list and Int adapters when the adapter is constructed.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
class GetWorkspaceDataJsonAdapter(moshi: Moshi) : JsonAdapter<GetWorkspaceData>() {
    /**
     * selectName returns a name's index in this table, so the cases 0 to 4 in fromJson must stay
     * in this same order.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("data", "pageNumber", "pageSize", "totalCount", "totalPages")

    /**
     * This adapter is looked up once per adapter instance. Moshi supplies the element adapter for
     * Item, so entries are parsed by whatever adapter it holds for that type.
     */
    private val nullableListOfItemAdapter: JsonAdapter<List<GetWorkspaceData.Item>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, GetWorkspaceData.Item::class.java),
                    emptySet(), "data")

    /**
     * One nullable Int adapter serves all four paging fields; the name "pageNumber" only labels
     * the lookup.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "pageNumber")

    /**
     * Filled lazily the first time an object with missing names is read. It is volatile so other
     * threads see the cached constructor; a race only means the lookup runs twice.
     */
    @Volatile
    private var constructorRef: Constructor<GetWorkspaceData>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("GetWorkspaceData").append(')')
    }

    /**
     * When a name appears twice, the last value read is kept. A JSON null still clears the
     * property's bit, so an explicit null and an absent name are tracked apart, though here both
     * end as null.
     */
    override fun fromJson(reader: JsonReader): GetWorkspaceData {
        var data: List<GetWorkspaceData.Item>? = null
        var pageNumber: Int? = null
        var pageSize: Int? = null
        var totalCount: Int? = null
        var totalPages: Int? = null
        // Each cleared bit marks a property that was present in the JSON.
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
        // -1 with its low five bits cleared is -32, so this holds only when all five names were
        // read. Example: if only data and pageNumber were read, mask0 is -4 and the reflective
        // path runs instead.
        if (mask0 == -32) {
            return GetWorkspaceData(data, pageNumber, pageSize, totalCount, totalPages)
        }
        // Some properties are missing, so fall back to the constructor that fills in defaults.
        val localConstructor: Constructor<GetWorkspaceData> = this.constructorRef
                ?: GetWorkspaceData::class.java.getDeclaredConstructor(List::class.java,
                        Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                        Int::class.javaObjectType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Set bits in the mask mark the parameters that take their defaults. For -4 that means
        // pageSize, totalCount and totalPages, which all default to null. The trailing null fills
        // the marker parameter.
        return localConstructor.newInstance(data, pageNumber, pageSize, totalCount, totalPages, mask0, null)
    }

    /**
     * Throws instead of writing a JSON null; callers that need null support wrap the adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: GetWorkspaceData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        nullableListOfItemAdapter.toJson(writer, value.data)
        writer.name("pageNumber")
        nullableIntAdapter.toJson(writer, value.pageNumber)
        writer.name("pageSize")
        nullableIntAdapter.toJson(writer, value.pageSize)
        writer.name("totalCount")
        nullableIntAdapter.toJson(writer, value.totalCount)
        writer.name("totalPages")
        nullableIntAdapter.toJson(writer, value.totalPages)
        writer.endObject()
    }
}
