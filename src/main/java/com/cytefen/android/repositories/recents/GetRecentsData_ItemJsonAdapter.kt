/*
 * Converts between JSON objects and GetRecentsData.Item values with Moshi. fromJson matches each
 * name against a fixed option list and reads it with the delegate adapter for its type. It records
 * in a bitmask which optional properties appeared, and throws when a required one is null or
 * absent. If all four optional properties appeared, the item is built directly; otherwise a
 * reflective constructor that takes the mask supplies the defaults, and that constructor is looked
 * up once and cached. toJson writes all eight properties in a fixed order.
 */
package com.cytefen.android.repositories.recents

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GetRecentsData_ItemJsonAdapter(
        moshi: Moshi
) : JsonAdapter<GetRecentsData.Item>() {

    /**
     * The position of each name is the index selectName returns, so the branches 0 to 7 in
     * fromJson must stay aligned with this list.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("id", "name", "openedAt", "type", "pinned", "pinnedAt", "directId", "accessLevel")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")
    /**
     * The boxed javaObjectType lets a JSON null come back as null instead of failing, which the
     * optional properties rely on.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "openedAt")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "pinned")

    /**
     * The lookup matches the one behind stringAdapter, but this field is typed nullable, so
     * accessLevel may end up null while name, type and directId may not.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "accessLevel")


    override fun fromJson(reader: JsonReader): GetRecentsData.Item? {
        reader.beginObject()
        // Every local starts null, so a null after the loop means the key never appeared or held
        // JSON null.
        var id: Long? = null
        var name: String? = null
        var openedAt: Long? = null
        var type: String? = null
        var pinned: Boolean? = null
        var pinnedAt: Long? = null
        var directId: String? = null
        var accessLevel: String? = null
        // Bits still set mark optional properties that were absent and must take their defaults.
        var mask0 = -1
        while (reader.hasNext()) {
            // A repeated key is read again and overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    id = longAdapter.fromJson(reader)
                    if (id == null) {
                        // A required value that is present but null fails here with
                        // unexpectedNull, while an absent one fails after the loop with
                        // missingProperty.
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                2 -> {
                    openedAt = nullableLongAdapter.fromJson(reader)
                    // Clearing bit 2 marks openedAt as supplied even when its JSON value is null.
                    // Bits 4, 5 and 7 do the same for pinned, pinnedAt and accessLevel, matching
                    // their positions in the constructor.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }
                4 -> {
                    pinned = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    pinnedAt = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    directId = stringAdapter.fromJson(reader)
                    if (directId == null) {
                        throw Util.unexpectedNull("directId", "directId", reader)
                    }
                }
                7 -> {
                    accessLevel = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Starting from -1 and clearing bits 2, 4, 5 and 7 (0x04 + 0x10 + 0x20 + 0x80 = 0xB4)
        // gives 0xffffff4b, so this branch runs only when every optional key was seen.
        if (mask0 == 0xffffff4b.toInt()) {
            // These checks also smart-cast the required values to non-null for the constructor
            // call.
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }
            if (name == null) {
                throw Util.missingProperty("name", "name", reader)
            }
            if (type == null) {
                throw Util.missingProperty("type", "type", reader)
            }
            if (directId == null) {
                throw Util.missingProperty("directId", "directId", reader)
            }
            return GetRecentsData.Item(
                    id = id,
                    name = name,
                    openedAt = openedAt,
                    type = type,
                    pinned = pinned,
                    pinnedAt = pinnedAt,
                    directId = directId,
                    accessLevel = accessLevel
            )
        } else {
            // Example: a body with only openedAt and pinned leaves mask0 at 0xffffffeb, so this
            // branch runs and pinnedAt and accessLevel take the constructor's defaults. The
            // signature is the eight properties followed by an Int mask and a marker parameter.
            val ctor: Constructor<GetRecentsData.Item> = this.constructorRef
                    ?: GetRecentsData.Item::class.java.getDeclaredConstructor(
                            Long::class.javaPrimitiveType, String::class.java, Long::class.javaObjectType, String::class.java,
                            Boolean::class.javaObjectType, Long::class.javaObjectType, String::class.java, String::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                            .also { this.constructorRef = it }
            // The required checks come after the constructor lookup, so a missing property still
            // throws missingProperty on this path.
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }
            if (name == null) {
                throw Util.missingProperty("name", "name", reader)
            }
            if (type == null) {
                throw Util.missingProperty("type", "type", reader)
            }
            if (directId == null) {
                throw Util.missingProperty("directId", "directId", reader)
            }
            // mask0 is passed unchanged, bits for required properties included, and null fills the
            // marker slot.
            return ctor.newInstance(id, name, openedAt, type, pinned, pinnedAt, directId,
                    accessLevel, mask0, null)
        }
    }

    override fun toString(): String {
        // A capacity of 41 is 21 characters for the prefix, 19 for the type name and 1 for the
        // closing parenthesis.
        val sb = StringBuilder(41)
        sb.append("GeneratedJsonAdapter(").append("GetRecentsData.Item").append(')')
        return sb.toString()
    }

    override fun toJson(writer: JsonWriter, value_: GetRecentsData.Item?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, null optional ones included; whether those null pairs reach
        // the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("openedAt")
        nullableLongAdapter.toJson(writer, value_.openedAt)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("pinned")
        nullableBooleanAdapter.toJson(writer, value_.pinned)
        writer.name("pinnedAt")
        nullableLongAdapter.toJson(writer, value_.pinnedAt)
        writer.name("directId")
        stringAdapter.toJson(writer, value_.directId)
        writer.name("accessLevel")
        nullableStringAdapter.toJson(writer, value_.accessLevel)
        writer.endObject()
    }

    /**
     * Set on the first use of the defaults path and reused afterwards. Volatile makes the write
     * visible to other threads, and a race between threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<GetRecentsData.Item>? = null
}
