/*
 * Reads and writes GetWorkspaceData.Item as JSON. fromJson matches each name against the options
 * table and rejects a JSON null for any of the four required properties at once. It tracks only
 * favorite in a bit mask, since favorite alone has a default. After the object closes, a required
 * property that never appeared raises a missing-property error. The entry is then built directly,
 * or through a cached reflective constructor that supplies favorite's default. toJson always
 * writes all five names in a fixed order.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
class GetWorkspaceData_ItemJsonAdapter(moshi: Moshi) : JsonAdapter<GetWorkspaceData.Item>() {
    private val options: JsonReader.Options =
            JsonReader.Options.of("id", "name", "favorite", "accessLevel", "permalink")

    /**
     * One adapter serves the Long id, and the one below serves all three String properties; the
     * names passed in only label the lookups.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "favorite")

    @Volatile
    private var constructorRef: Constructor<GetWorkspaceData.Item>? = null

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("GetWorkspaceData.Item").append(')')
    }

    override fun fromJson(reader: JsonReader): GetWorkspaceData.Item {
        var id: Long? = null
        var name: String? = null
        var favorite: Boolean? = null
        var accessLevel: String? = null
        var permalink: String? = null
        // A cleared bit marks the optional "favorite" property as present.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A name that is present but null fails here with unexpectedNull. A name that
                // never appears fails later with missingProperty, so the two errors tell those
                // cases apart.
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> {
                    favorite = nullableBooleanAdapter.fromJson(reader)
                    // Only bit 2 (0x4) is tracked, matching favorite's place as the third
                    // constructor parameter.
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> accessLevel = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("accessLevel", "accessLevel", reader)
                4 -> permalink = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("permalink", "permalink", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bit 2 cleared is -5, so this holds only when favorite was read, even as a JSON
        // null. The required values are checked in parameter order, so when several are absent the
        // error names id first, then name, and so on.
        if (mask0 == -5) {
            return GetWorkspaceData.Item(
                    id ?: throw Util.missingProperty("id", "id", reader),
                    name ?: throw Util.missingProperty("name", "name", reader),
                    favorite,
                    accessLevel ?: throw Util.missingProperty("accessLevel", "accessLevel", reader),
                    permalink ?: throw Util.missingProperty("permalink", "permalink", reader))
        }
        // "favorite" is missing, so fall back to the constructor that fills in its default.
        val localConstructor: Constructor<GetWorkspaceData.Item> = this.constructorRef
                ?: GetWorkspaceData.Item::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                        String::class.java, Boolean::class.javaObjectType, String::class.java,
                        String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Reached when favorite never appeared. mask0 is still -1, and its set bit 2 makes the
        // constructor give favorite its null default. The required properties are checked before
        // the reflective call, so a missing one never reaches newInstance.
        return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                favorite,
                accessLevel ?: throw Util.missingProperty("accessLevel", "accessLevel", reader),
                permalink ?: throw Util.missingProperty("permalink", "permalink", reader),
                mask0,
                null)
    }

    /**
     * Refuses a null value, like the page adapter. favorite goes through the nullable adapter, so
     * a null favorite is handed to the writer as null.
     */
    override fun toJson(writer: JsonWriter, value: GetWorkspaceData.Item?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("favorite")
        nullableBooleanAdapter.toJson(writer, value.favorite)
        writer.name("accessLevel")
        stringAdapter.toJson(writer, value.accessLevel)
        writer.name("permalink")
        stringAdapter.toJson(writer, value.permalink)
        writer.endObject()
    }
}
