/*
 * Reads and writes GetAllSolutionsData, tracking whether nextPageToken appeared so that its
 * default can apply. When the key is present, fromJson calls the ordinary constructor. When it is
 * absent, fromJson calls the synthetic defaults constructor by reflection with a bit mask and
 * caches that constructor for later calls. items is required and never defaulted.
 */
package com.cytefen.android.apiclientprovider.dto.solutions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class GetAllSolutionsDataJsonAdapter(moshi: Moshi) : JsonAdapter<GetAllSolutionsData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("items", "nextPageToken")

    private val listOfItemAdapter: JsonAdapter<List<GetAllSolutionsData.Item>> = moshi.adapter(Types.newParameterizedType(List::class.java, GetAllSolutionsData.Item::class.java), emptySet(), "items")

    /**
     * Declared nullable so that an explicit JSON null for nextPageToken is kept instead of
     * throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "nextPageToken")

    @Volatile
    private var constructorRef: Constructor<GetAllSolutionsData>? = null

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("GetAllSolutionsData").append(')')
    }

    override fun fromJson(reader: JsonReader): GetAllSolutionsData {
        var items: List<GetAllSolutionsData.Item>? = null
        var nextPageToken: String? = null
        // Bit mask of parameters that were read; a cleared bit means the value was present.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    items = listOfItemAdapter.fromJson(reader) ?:
                                throw Util.unexpectedNull("items", "items", reader)
                }
                1 -> {
                    nextPageToken = nullableStringAdapter.fromJson(reader)
                    // Bit 1 (value 2) stands for the second parameter, nextPageToken, so -1 and -3
                    // gives -3. The bit is cleared even when the JSON value is null.
                    mask0 = mask0 and -3
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Example: with nextPageToken read, mask0 is -3 and the direct constructor is used.
        // Without it, mask0 stays -1, bit 1 remains set, and the defaults constructor fills
        // nextPageToken with null.
        return if (mask0 == -3) {
            GetAllSolutionsData(
                    items = items ?:
                            throw Util.missingProperty("items", "items",
                            reader), nextPageToken = nextPageToken)
        } else {
            // Use the synthetic constructor so the default value of nextPageToken applies.
            val localConstructor: Constructor<GetAllSolutionsData> =
                    this.constructorRef ?: GetAllSolutionsData::class.java.getDeclaredConstructor(
                    List::class.java, String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also {
                        // Storing it means the reflective lookup by List, String, int and the
                        // marker type runs once per adapter, except when calls race.
                        this.constructorRef = it
                    }
            // The trailing null fills the marker parameter, and mask0 tells the constructor which
            // parameters to replace with their defaults.
            localConstructor.newInstance(
                    items ?: throw Util.missingProperty("items", "items", reader),
                    nextPageToken,
                    mask0,
                    null
            )
        }
    }

    /**
     * nextPageToken is always handed to the writer. Whether a null token appears in the output
     * depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: GetAllSolutionsData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("items")
        listOfItemAdapter.toJson(writer, value.items)
        writer.name("nextPageToken")
        nullableStringAdapter.toJson(writer, value.nextPageToken)
        writer.endObject()
    }
}
