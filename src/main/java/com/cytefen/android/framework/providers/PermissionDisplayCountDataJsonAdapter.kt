/*
 * Reads and writes PermissionDisplayCountData as JSON using Moshi. fromJson records in a bit mask
 * which constructor parameters were supplied. If permissionMap is present, it calls the normal
 * constructor. Otherwise it calls the synthetic defaults constructor, so the Kotlin default of an
 * empty map applies. That constructor is found by reflection once and cached in constructorRef.
 */
package com.cytefen.android.framework.providers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * @see com.cytefen.android.framework.providers.PermissionDisplayCountData
 */
class PermissionDisplayCountDataJsonAdapter(moshi: Moshi) : JsonAdapter<PermissionDisplayCountData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("permissionMap")

    /**
     * The map type uses boxed Int values, because generic type arguments can't be primitives.
     */
    private val mapOfStringIntAdapter: JsonAdapter<Map<String, Int>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Int::class.javaObjectType), emptySet(), "permissionMap")

    /**
     * Volatile, so a constructor cached by one thread is seen by others; a race only repeats the
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<PermissionDisplayCountData>? = null

    override fun fromJson(reader: JsonReader): PermissionDisplayCountData {
        var permissionMap: Map<String, Int>? = null
        // All bits set means every parameter still needs its default; bit 0 stands for
        // permissionMap.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for permissionMap fails here instead of falling back to the
                    // default.
                    permissionMap = mapOfStringIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("permissionMap", "permissionMap", reader)
                    // Clearing bit 0 marks permissionMap as supplied; for example, -1 (0xffffffff)
                    // becomes 0xfffffffe.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // A mask equal to 0xfffffffe means the only parameter was set, so the plain constructor is
        // enough.
        return if (mask0 == 0xfffffffe.toInt()) {
            PermissionDisplayCountData(
                permissionMap = permissionMap as Map<String, Int>
            )
        } else {
            // The synthetic constructor takes the arguments, the mask and a marker; a set bit
            // makes it use that parameter's default and ignore the null passed.
            val localConstructor = this.constructorRef ?: PermissionDisplayCountData::class.java.getDeclaredConstructor(Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { 
                this.constructorRef = it 
            }
            localConstructor.newInstance(
                permissionMap,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PermissionDisplayCountData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("permissionMap")
        mapOfStringIntAdapter.toJson(writer, value.permissionMap)
        writer.endObject()
    }

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("PermissionDisplayCountData").append(')')
    }
}
