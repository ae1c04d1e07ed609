/*
 * Converts SummaryField to and from a JSON object with Moshi. The constructor looks up one adapter
 * per distinct property type, and properties of the same type share it, so id and index both go
 * through longAdapter. fromJson matches each key by its position in options and buffers the values
 * in nullable locals. It builds the object only after the closing brace and throws when a required
 * key is absent or null. toJson writes all fifteen keys in a fixed order with the same adapters,
 * so its output carries every key fromJson expects.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.cytefen.android.apiclientprovider.dto.ObjectValue
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.Date

class SummaryFieldJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SummaryField>() {
    /**
     * Each name's position is the number selectName returns, and the when in fromJson branches on
     * it; for example "hyperlink" is 7. Inserting or reordering names without renumbering those
     * branches would send values into the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "contactOptions",
            "createdAt", "createdBy", "displayValue", "format", "formula", "hyperlink",
            "image", "index", "locked", "lockedForUser", "modifiedAt", "modifiedBy",
            "objectValue")

    /**
     * Uses the primitive long type and is shared by id and index; the trailing name argument here
     * and below only labels lookup errors.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "id")

    /**
     * Built from the parameterized List<ContactOption> type, so Moshi resolves an adapter for the
     * element type rather than a raw list.
     */
    private val listOfContactOptionAdapter:
            JsonAdapter<List<ContactOption>> = moshi.adapter(Types.newParameterizedType(
            List::class.java, ContactOption::class.java), emptySet(), "contactOptions")

    /**
     * Shared by createdAt and modifiedAt; the text form of a date comes from the Date adapter this
     * Moshi instance resolves.
     */
    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
            "createdAt")

    /**
     * Shared by createdBy and modifiedBy.
     */
    private val userAdapter: JsonAdapter<User> = moshi.adapter(User::class.java, emptySet(),
            "createdBy")

    /**
     * Shared by displayValue, format and formula.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "displayValue")

    /**
     * The only adapter whose result is kept even when null, matching the nullable hyperlink
     * property.
     */
    private val nullableHyperlinkAdapter: JsonAdapter<Hyperlink?> =
            moshi.adapter(Hyperlink::class.java, emptySet(), "hyperlink")

    private val imageAdapter: JsonAdapter<Image> = moshi.adapter(Image::class.java, emptySet(),
            "image")

    /**
     * Shared by locked and lockedForUser.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "locked")

    private val objectValueAdapter: JsonAdapter<ObjectValue> =
            moshi.adapter(ObjectValue::class.java, emptySet(), "objectValue")

    /**
     * Capacity 34 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(", 12
     * for "SummaryField" and 1 for ")".
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("SummaryField").append(')')
    }

    /**
     * A null value for any key except hyperlink throws at once through unexpectedNull. A required
     * key that never appears throws through missingProperty after the object is closed. If a key
     * repeats, the later value replaces the earlier one, because each branch simply reassigns its
     * local.
     */
    override fun fromJson(reader: JsonReader): SummaryField {
        var id: Long? = null
        var contactOptions: List<ContactOption>? = null
        var createdAt: Date? = null
        var createdBy: User? = null
        var displayValue: String? = null
        var format: String? = null
        var formula: String? = null
        var hyperlink: Hyperlink? = null
        var image: Image? = null
        var index: Long? = null
        var locked: Boolean? = null
        var lockedForUser: Boolean? = null
        var modifiedAt: Date? = null
        var modifiedBy: User? = null
        var objectValue: ObjectValue? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a name not listed there.
            when (reader.selectName(options)) {
                0 -> {
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }
                1 -> {
                    contactOptions = listOfContactOptionAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("contactOptions", "contactOptions", reader)
                }
                2 -> {
                    createdAt = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
                            "createdAt", reader)
                }
                3 -> {
                    createdBy = userAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdBy",
                            "createdBy", reader)
                }
                4 -> {
                    displayValue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayValue",
                            "displayValue", reader)
                }
                5 -> {
                    format = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("format",
                            "format", reader)
                }
                6 -> {
                    formula = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("formula",
                            "formula", reader)
                }
                7 -> {
                    // No null check: an explicit null and an absent key both leave hyperlink null.
                    hyperlink = nullableHyperlinkAdapter.fromJson(reader)
                }
                8 -> {
                    image = imageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("image", "image", reader)
                }
                9 -> {
                    index = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index", "index", reader)
                }
                10 -> {
                    locked = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locked",
                            "locked", reader)
                }
                11 -> {
                    lockedForUser = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lockedForUser",
                            "lockedForUser", reader)
                }
                12 -> {
                    modifiedAt = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("modifiedAt",
                            "modifiedAt", reader)
                }
                13 -> {
                    modifiedBy = userAdapter.fromJson(reader) ?: throw Util.unexpectedNull("modifiedBy",
                            "modifiedBy", reader)
                }
                14 -> {
                    objectValue = objectValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectValue",
                            "objectValue", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both skips are needed, because skipping only the name would leave its value
                    // to be read as if it were the next key.
                    reader.skipValue()
                }
            }
        }
        // The closing brace is consumed before the required-key checks, so those errors report the
        // reader's path after the object.
        reader.endObject()
        // For example, a body lacking "image" passes the loop but fails here with a
        // missing-property error for image, while a missing hyperlink just yields null.
        return SummaryField(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                contactOptions = contactOptions ?: throw Util.missingProperty("contactOptions",
                        "contactOptions", reader),
                createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt",
                        reader),
                createdBy = createdBy ?: throw Util.missingProperty("createdBy", "createdBy", reader),
                displayValue = displayValue ?: throw Util.missingProperty("displayValue",
                        "displayValue", reader),
                format = format ?: throw Util.missingProperty("format", "format", reader),
                formula = formula ?: throw Util.missingProperty("formula", "formula", reader),
                hyperlink = hyperlink,
                image = image ?: throw Util.missingProperty("image", "image", reader),
                index = index ?: throw Util.missingProperty("index", "index", reader),
                locked = locked ?: throw Util.missingProperty("locked", "locked", reader),
                lockedForUser = lockedForUser ?: throw Util.missingProperty("lockedForUser",
                        "lockedForUser", reader),
                modifiedAt = modifiedAt ?: throw Util.missingProperty("modifiedAt", "modifiedAt",
                        reader),
                modifiedBy = modifiedBy ?: throw Util.missingProperty("modifiedBy", "modifiedBy",
                        reader),
                objectValue = objectValue ?: throw Util.missingProperty("objectValue", "objectValue",
                        reader)
        )
    }

    /**
     * Writes every property, including a null hyperlink; whether that null key shows up in the
     * output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: SummaryField?) {
        // A null SummaryField is never written as JSON null here; only a nullSafe() wrapper around
        // this adapter handles that.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the options list, each name immediately before its
        // value.
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("contactOptions")
        listOfContactOptionAdapter.toJson(writer, value_.contactOptions)
        writer.name("createdAt")
        dateAdapter.toJson(writer, value_.createdAt)
        writer.name("createdBy")
        userAdapter.toJson(writer, value_.createdBy)
        writer.name("displayValue")
        stringAdapter.toJson(writer, value_.displayValue)
        writer.name("format")
        stringAdapter.toJson(writer, value_.format)
        writer.name("formula")
        stringAdapter.toJson(writer, value_.formula)
        writer.name("hyperlink")
        nullableHyperlinkAdapter.toJson(writer, value_.hyperlink)
        writer.name("image")
        imageAdapter.toJson(writer, value_.image)
        writer.name("index")
        longAdapter.toJson(writer, value_.index)
        writer.name("locked")
        booleanAdapter.toJson(writer, value_.locked)
        writer.name("lockedForUser")
        booleanAdapter.toJson(writer, value_.lockedForUser)
        writer.name("modifiedAt")
        dateAdapter.toJson(writer, value_.modifiedAt)
        writer.name("modifiedBy")
        userAdapter.toJson(writer, value_.modifiedBy)
        writer.name("objectValue")
        objectValueAdapter.toJson(writer, value_.objectValue)
        writer.endObject()
    }
}
