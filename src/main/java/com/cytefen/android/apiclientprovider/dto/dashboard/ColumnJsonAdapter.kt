/*
 * Reads and writes a Column as a JSON object using Moshi, with one nested adapter per field type.
 * fromJson walks the object key by key and matches each name against the options table by
 * position. It stores each value in a local and then builds the Column, while toJson writes every
 * field back out in the same fixed key order. Only "primary" is tracked in a presence bitmask:
 * when it is absent, the Column is built through a defaults constructor that is found by
 * reflection once and cached in constructorRef. "type" must be present and non-null or parsing
 * fails.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ColumnJsonAdapter(moshi: Moshi) : JsonAdapter<Column>() {

    /**
     * The key order here fixes the index that selectName returns. The branches in fromJson (0 for
     * "id" up to 19 for "tags") and mask bit 17 for "primary" depend on it, so inserting or
     * reordering a key shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
		"id",
		"index",
		"title",
		"type",
		"validation",
		"version",
		"width",
		"systemColumnType",
		"autoNumberFormat",
		"contactOptions",
		"description",
		"format",
		"formula",
		"hidden",
		"locked",
		"lockedForUser",
		"options",
		"primary",
		"symbol",
		"tags"
	)

    /**
     * Nullable adapters return null for a JSON null, so a null value and an absent key both leave
     * the field null. One adapter instance serves every field of its type; for example,
     * nullableIntAdapter handles index, version and width.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "id")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "index")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "title")

    /**
     * This adapter is not treated as nullable: a null it decodes is rejected in fromJson with
     * unexpectedNull for "type".
     */
    private val dataTypeAdapter: JsonAdapter<DataType> =
        moshi.adapter(DataType::class.java, emptySet(), "type")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "validation")

    private val nullableSystemColumnTypeAdapter: JsonAdapter<Column.SystemColumnType?> =
        moshi.adapter(Column.SystemColumnType::class.java, emptySet(), "systemColumnType")

    private val nullableAutoNumberFormatAdapter: JsonAdapter<AutoNumberFormat?> =
        moshi.adapter(AutoNumberFormat::class.java, emptySet(), "autoNumberFormat")

    private val nullableListOfContactOptionAdapter: JsonAdapter<List<ContactOption>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ContactOption::class.java),
            emptySet(), "contactOptions")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "options")

    /**
     * Looked up for the primitive boolean type, unlike nullableBooleanAdapter, because "primary"
     * is a non-null field.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "primary")

    @Volatile
    private var constructorRef: Constructor<Column>? = null

    /**
     * Capacity 28 is the exact length of the built string: 21 characters for the prefix and "(", 6
     * for Column and 1 for ")".
     */
    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Column").append(')')
    }

    override fun fromJson(reader: JsonReader): Column {
        // Each field starts as null and keeps the last value read if a key repeats. primary starts
        // false only as a placeholder, because the mask decides whether the constructor uses it.
        var id: Long? = null
        var index: Int? = null
        var title: String? = null
        var type: DataType? = null
        var validation: Boolean? = null
        var version: Int? = null
        var width: Int? = null
        var systemColumnType: Column.SystemColumnType? = null
        var autoNumberFormat: AutoNumberFormat? = null
        var contactOptions: List<ContactOption>? = null
        var description: String? = null
        var format: String? = null
        var formula: String? = null
        var hidden: Boolean? = null
        var locked: Boolean? = null
        var lockedForUser: Boolean? = null
        var options: List<String>? = null
        var primary: Boolean = false
        var symbol: String? = null
        var tags: List<String>? = null
        // All bits start set. Only bit 17 is ever cleared, when "primary" is read, so after the
        // loop mask0 is either -1 (primary absent) or -131073, which is -1 with bit 17 (value
        // 131072) cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    id = this.nullableLongAdapter.fromJson(reader)
                  }
 
                1 -> {
                    index = this.nullableIntAdapter.fromJson(reader)
                  }
 
                2 -> {
                    title = this.nullableStringAdapter.fromJson(reader)
                  }
 
                3 -> {
                    // A present but null "type" fails here at once; an absent "type" is only
                    // detected when the Column is built after endObject.
                    type = this.dataTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "type", "type", reader)
                  }
 
                4 -> {
                    validation = this.nullableBooleanAdapter.fromJson(reader)
                  }
 
                5 -> {
                    version = this.nullableIntAdapter.fromJson(reader)
                  }
 
                6 -> {
                    width = this.nullableIntAdapter.fromJson(reader)
                  }
 
                7 -> {
                    systemColumnType = this.nullableSystemColumnTypeAdapter.fromJson(reader)
                  }
 
                8 -> {
                    autoNumberFormat = this.nullableAutoNumberFormatAdapter.fromJson(reader)
                  }
 
                9 -> {
                    contactOptions = this.nullableListOfContactOptionAdapter.fromJson(reader)
                  }
 
                10 -> {
                    description = this.nullableStringAdapter.fromJson(reader)
                  }
 
                11 -> {
                    format = this.nullableStringAdapter.fromJson(reader)
                  }
 
                12 -> {
                    formula = this.nullableStringAdapter.fromJson(reader)
                  }
 
                13 -> {
                    hidden = this.nullableBooleanAdapter.fromJson(reader)
                  }
 
                14 -> {
                    locked = this.nullableBooleanAdapter.fromJson(reader)
                  }
 
                15 -> {
                    lockedForUser = this.nullableBooleanAdapter.fromJson(reader)
                  }
 
                16 -> {
                    options = this.nullableListOfStringAdapter.fromJson(reader)
                  }
 
                17 -> {
                    // An explicit JSON null for "primary" throws here instead of falling back to a
                    // default.
                    primary = this.booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("primary", "primary", reader)
                    // Clear bit 17: "primary" was present, so its default is not needed.
                    mask0 = mask0 and -131073
                  }
 
                18 -> {
                    symbol = this.nullableStringAdapter.fromJson(reader)
                  }
 
                19 -> {
                    tags = this.nullableListOfStringAdapter.fromJson(reader)
                  }
 
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                  }
            }
        }
        // Consumes the closing brace, so the caller's reader is positioned after this object
        // before construction starts.
        reader.endObject()
        // -131073 means "primary" was read, so the plain constructor receives every parsed value.
        // Otherwise the branch below lets Column's declared default for "primary" apply.
        if (mask0 == -131073) {
            return Column(
                id = id,
                index = index,
                title = title,
                type = type ?: throw Util.missingProperty("type", "type", reader),
                validation = validation,
                version = version,
                width = width,
                systemColumnType = systemColumnType,
                autoNumberFormat = autoNumberFormat,
                contactOptions = contactOptions,
                description = description,
                format = format,
                formula = formula,
                hidden = hidden,
                locked = locked,
                lockedForUser = lockedForUser,
                options = options,
                primary = primary,
                symbol = symbol,
                tags = tags
            )
        } else {
            // Resolves the constructor that takes all twenty fields plus an int mask and the
            // marker parameter. The types must match Column's property list exactly, in order and
            // in boxing (for example, primitive boolean for primary), or the lookup throws
            // NoSuchMethodException.
            val localConstructor: Constructor<Column> = this.constructorRef ?:
                Column::class.java.getDeclaredConstructor(Long::class.javaObjectType,
                    Int::class.javaObjectType, String::class.java, DataType::class.java,
                    Boolean::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                    Column.SystemColumnType::class.java, AutoNumberFormat::class.java,
                    List::class.java, String::class.java, String::class.java, String::class.java,
                    Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType, List::class.java, Boolean::class.javaPrimitiveType,
                    String::class.java, List::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    this.constructorRef = it
                }
            // mask0 and a null marker fill the last two slots. newInstance wraps any exception
            // thrown by the constructor in InvocationTargetException.
            return localConstructor.newInstance(
                id,
                index,
                title,
                type ?: throw Util.missingProperty("type", "type", reader),
                validation,
                version,
                width,
                systemColumnType,
                autoNumberFormat,
                contactOptions,
                description,
                format,
                formula,
                hidden,
                locked,
                lockedForUser,
                options,
                primary,
                symbol,
                tags,
                mask0,
                null
            )
        }
    }

    /**
     * Writes all twenty keys in the options order. Null properties are handed to their nullable
     * adapters rather than skipped, so whether they appear as null depends on the writer's
     * settings.
     */
    override fun toJson(writer: JsonWriter, value_: Column?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.nullableLongAdapter.toJson(writer, value_.id)
        writer.name("index")
        this.nullableIntAdapter.toJson(writer, value_.index)
        writer.name("title")
        this.nullableStringAdapter.toJson(writer, value_.title)
        writer.name("type")
        this.dataTypeAdapter.toJson(writer, value_.type)
        writer.name("validation")
        this.nullableBooleanAdapter.toJson(writer, value_.validation)
        writer.name("version")
        this.nullableIntAdapter.toJson(writer, value_.version)
        writer.name("width")
        this.nullableIntAdapter.toJson(writer, value_.width)
        writer.name("systemColumnType")
        this.nullableSystemColumnTypeAdapter.toJson(writer, value_.systemColumnType)
        writer.name("autoNumberFormat")
        this.nullableAutoNumberFormatAdapter.toJson(writer, value_.autoNumberFormat)
        writer.name("contactOptions")
        this.nullableListOfContactOptionAdapter.toJson(writer, value_.contactOptions)
        writer.name("description")
        this.nullableStringAdapter.toJson(writer, value_.description)
        writer.name("format")
        this.nullableStringAdapter.toJson(writer, value_.format)
        writer.name("formula")
        this.nullableStringAdapter.toJson(writer, value_.formula)
        writer.name("hidden")
        this.nullableBooleanAdapter.toJson(writer, value_.hidden)
        writer.name("locked")
        this.nullableBooleanAdapter.toJson(writer, value_.locked)
        writer.name("lockedForUser")
        this.nullableBooleanAdapter.toJson(writer, value_.lockedForUser)
        writer.name("options")
        this.nullableListOfStringAdapter.toJson(writer, value_.options)
        writer.name("primary")
        // primary is a non-null Boolean, so it is always written as true or false.
        this.booleanAdapter.toJson(writer, value_.primary)
        writer.name("symbol")
        this.nullableStringAdapter.toJson(writer, value_.symbol)
        writer.name("tags")
        this.nullableListOfStringAdapter.toJson(writer, value_.tags)
        writer.endObject()
    }
}
