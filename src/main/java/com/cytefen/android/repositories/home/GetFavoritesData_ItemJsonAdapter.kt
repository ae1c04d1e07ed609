/*
 * Converts GetFavoritesData.Item to and from a JSON object. objectId, type, name and directId are
 * required: a null value for any of them fails while reading, and an absent key throws
 * missingProperty once the object is closed. Only accessLevel is optional and tracked in the mask.
 * When accessLevel is absent, a cached reflective constructor lets Kotlin default it to null.
 * toJson writes all five keys in a fixed order.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class GetFavoritesData_ItemJsonAdapter(moshi: Moshi) :
        JsonAdapter<GetFavoritesData.Item>() {
    /**
     * Cached after the first lookup; concurrent callers at worst look it up twice.
     */
    @Volatile
    private var constructorRef: Constructor<GetFavoritesData.Item>? = null

    /**
     * The index order must match the fromJson branches; any other key comes back as -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("objectId", "type", "name",
    "directId", "accessLevel")

    /**
     * A primitive long adapter, so a fractional or out-of-range number fails while reading.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "objectId")

    /**
     * Shared by type, name and directId; each branch below checks its own result for null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "type")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "accessLevel")

    /**
     * Capacity 43 is exactly the length of the finished text: 21 + 21 + 1 characters.
     */
    public override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(")
            append("GetFavoritesData.Item")
            append(')')
            }

    public override fun fromJson(reader: JsonReader): GetFavoritesData.Item? {
        var objectId: Long? = null
        var type: String? = null
        var name: String? = null
        var directId: String? = null
        var accessLevel: String? = null
        // Only bit 4, for accessLevel, is ever cleared. The four required parameters have no
        // default, so Kotlin ignores their set bits.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A null here throws at once with the property name; an absent key fails only
                    // after the whole object has been read.
                    objectId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId",
                            "objectId", reader)
                }
                1 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                            "type", reader)
                }
                2 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                            "name", reader)
                }
                3 -> {
                    directId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("directId",
                            "directId", reader)
                }
                4 -> {
                    accessLevel = nullableStringAdapter.fromJson(reader)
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
        // -0x11 is -1 with only bit 4 cleared, meaning accessLevel appeared; any other value means
        // it was absent, and the else branch supplies its default.
        if (mask0 == -0x11) {
            @Suppress("UNCHECKED_CAST")
            return GetFavoritesData.Item(
                objectId = objectId ?: throw Util.missingProperty("objectId", "objectId", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                directId = directId ?: throw Util.missingProperty("directId", "directId", reader),
                accessLevel = accessLevel
			)
        } else {
            // The parameter list mirrors Item's five fields plus the int mask and the
            // DefaultConstructorMarker, with objectId as a primitive long to match its non-null
            // Long property.
            val localConstructor: Constructor<GetFavoritesData.Item> = this.constructorRef ?:
                    GetFavoritesData.Item::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            // For an object with only objectId 1, type t, name n and directId d, the mask stays
            // -1, so Kotlin sets accessLevel to its default null.
            return localConstructor.newInstance(
                objectId ?: throw Util.missingProperty("objectId", "objectId", reader),
                type ?: throw Util.missingProperty("type", "type", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                directId ?: throw Util.missingProperty("directId", "directId", reader),
                accessLevel,
                mask0,
                null
			)
        }
    }

    /**
     * A null value throws; wrap the adapter with nullSafe() to allow it.
     */
    public override fun toJson(writer: JsonWriter, value_: GetFavoritesData.Item?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("objectId")
        longAdapter.toJson(writer, value_.objectId)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("directId")
        stringAdapter.toJson(writer, value_.directId)
        writer.name("accessLevel")
        // A null accessLevel keeps its key only if the writer serializes nulls.
        nullableStringAdapter.toJson(writer, value_.accessLevel)
        writer.endObject()
    }
}
