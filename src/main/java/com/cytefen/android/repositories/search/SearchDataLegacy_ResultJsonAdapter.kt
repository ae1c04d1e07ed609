/*
 * Converts SearchDataLegacy.Result to and from a JSON object with eleven keys, using four value
 * adapters from Moshi that are shared among fields of the same type. fromJson matches each key by
 * its index, reads its value and clears that key's bit in a mask; all eleven low bits cleared
 * leads to the normal constructor, any gap leads to the reflected Kotlin defaults constructor,
 * cached in constructorRef, so missing keys take their null defaults. toJson writes all eleven
 * names in the order of the options list.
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

class SearchDataLegacy_ResultJsonAdapter(moshi: Moshi) :
    JsonAdapter<SearchDataLegacy.Result>() {
    /**
     * Each name's position is both the index selectName returns and the bit cleared in fromJson,
     * so inserting or reordering a name shifts both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("attachmentType", "contextData",
            "favorite", "mimeType", "objectId", "objectType", "parentObjectFavorite",
            "parentObjectId", "parentObjectName", "parentObjectType", "text")

    /**
     * One adapter per value type rather than per field: this String adapter serves five
     * properties, and the field name passed to Moshi is just the first one that uses it.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "attachmentType")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "contextData")

    /**
     * Boolean and Long are requested by their boxed classes so that a JSON null can be read as a
     * Kotlin null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "favorite")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "objectId")

    /**
     * Holds the reflected defaults constructor once found; volatile so other threads see it, and
     * concurrent first calls merely repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SearchDataLegacy.Result>? = null

    /**
     * Capacity 45 is the exact length of the result: 21 characters of prefix, 23 of class name and
     * 1 for the parenthesis.
     */
    override fun toString(): String = buildString(45) {
            append("GeneratedJsonAdapter(").append("SearchDataLegacy.Result").append(')') }

    override fun fromJson(reader: JsonReader): SearchDataLegacy.Result {
        var attachmentType: String? = null
        var contextData: List<String>? = null
        var favorite: Boolean? = null
        var mimeType: String? = null
        var objectId: Long? = null
        var objectType: String? = null
        var parentObjectFavorite: Boolean? = null
        var parentObjectId: Long? = null
        var parentObjectName: String? = null
        var parentObjectType: String? = null
        var text: String? = null
        // All 32 bits start set; branch n clears bit n, so any set bit among the low eleven marks
        // a key that never appeared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    attachmentType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x1.inv())
                }
                1 -> {
                    contextData = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x2.inv())
                }
                2 -> {
                    favorite = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (0x4.inv())
                }
                3 -> {
                    mimeType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x8.inv())
                }
                4 -> {
                    objectId = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and (0x10.inv())
                }
                5 -> {
                    objectType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x20.inv())
                }
                6 -> {
                    parentObjectFavorite = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (0x40.inv())
                }
                7 -> {
                    parentObjectId = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and (0x80.inv())
                }
                8 -> {
                    parentObjectName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x100.inv())
                }
                9 -> {
                    parentObjectType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x200.inv())
                }
                10 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x400.inv())
                }
                -1 -> {
                    // selectName does not consume an unmatched name, so skipName and skipValue
                    // drop both parts of an unknown key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only when all eleven low bits are clear did every key appear; for example, a body
        // missing only "text" leaves 0xFFFFFC00 and takes the reflective branch.
        if (mask0 == 0xFFFFF800.toInt()) {
            return SearchDataLegacy.Result(
                attachmentType = attachmentType,
                contextData = contextData,
                favorite = favorite,
                mimeType = mimeType,
                objectId = objectId,
                objectType = objectType,
                parentObjectFavorite = parentObjectFavorite,
                parentObjectId = parentObjectId,
                parentObjectName = parentObjectName,
                parentObjectType = parentObjectType,
                text = text
            )
        } else {
            // Parameter types mirror Result's properties in declaration order, then the int mask
            // and the marker type; any change to Result's properties must be repeated here or the
            // lookup throws NoSuchMethodException.
            val localConstructor: Constructor<SearchDataLegacy.Result> = this.constructorRef
                ?: SearchDataLegacy.Result::class.java.getDeclaredConstructor(String::class.java,
                            List::class.java, Boolean::class.javaObjectType, String::class.java,
                            Long::class.javaObjectType, String::class.java,
                            Boolean::class.javaObjectType, Long::class.javaObjectType,
                            String::class.java, String::class.java, String::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                            .also { this.constructorRef = it }
            // The mask's set bits make the constructor substitute defaults for those arguments;
            // the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                attachmentType,
                contextData,
                favorite,
                mimeType,
                objectId,
                objectType,
                parentObjectFavorite,
                parentObjectId,
                parentObjectName,
                parentObjectType,
                text,
                mask0,
                null
            )
        }
    }

    /**
     * Throws on a null Result instead of writing JSON null; wrapping the adapter with nullSafe()
     * handles that case.
     */
    override fun toJson(writer: JsonWriter, value_: SearchDataLegacy.Result?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        // Null properties reach the value adapters as null; whether the key then appears with a
        // null value depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("attachmentType")
        nullableStringAdapter.toJson(writer, value_.attachmentType)
        writer.name("contextData")
        nullableListOfStringAdapter.toJson(writer, value_.contextData)
        writer.name("favorite")
        nullableBooleanAdapter.toJson(writer, value_.favorite)
        writer.name("mimeType")
        nullableStringAdapter.toJson(writer, value_.mimeType)
        writer.name("objectId")
        nullableLongAdapter.toJson(writer, value_.objectId)
        writer.name("objectType")
        nullableStringAdapter.toJson(writer, value_.objectType)
        writer.name("parentObjectFavorite")
        nullableBooleanAdapter.toJson(writer, value_.parentObjectFavorite)
        writer.name("parentObjectId")
        nullableLongAdapter.toJson(writer, value_.parentObjectId)
        writer.name("parentObjectName")
        nullableStringAdapter.toJson(writer, value_.parentObjectName)
        writer.name("parentObjectType")
        nullableStringAdapter.toJson(writer, value_.parentObjectType)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value_.text)
        writer.endObject()
    }
}
