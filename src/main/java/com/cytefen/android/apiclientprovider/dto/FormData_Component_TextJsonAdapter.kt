/*
 * Converts the Text form component between JSON objects and FormData.Component.Text using Moshi.
 * fromJson reads each known name into a local variable, skips unknown names, and records in a bit
 * mask which of the four defaulted fields (hidden, required, multivalue, lines) actually appeared.
 * If all four appeared it calls the primary constructor directly. Otherwise it builds the object
 * through a default-arguments constructor found by reflection and cached in constructorRef. toJson
 * writes all twelve fields in the order of the options list, handing each value to the per-type
 * adapters that Moshi supplies at construction.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class FormData_Component_TextJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormData.Component.Text>() {
    /**
     * Holds the default-arguments constructor, null until the first fromJson call that lacks a
     * defaulted field. It is volatile so the cached reference is seen across threads; two
     * concurrent first calls may both look it up, and either result works.
     */
    @Volatile
    private var constructorRef: Constructor<FormData.Component.Text>? = null

    /**
     * The position of each name here is the index that selectName returns in fromJson, so
     * reordering these names means renumbering the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("key", "hidden",
            "defaultValue", "required", "label", "description", "richDescription", "valueType",
            "multivalue", "lines", "validation", "logic")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "key")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "hidden")

    /**
     * The nullable adapters turn a JSON null into null, so these fields may be null or absent
     * without error; null results from the non-null adapters become exceptions in fromJson.
     */
    private val nullableDefaultValueAdapter: JsonAdapter<FormData.DefaultValue?> =
            moshi.adapter<FormData.DefaultValue?>(FormData.DefaultValue::class.java,
            emptySet(), "defaultValue")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "label")

    private val valueTypeAdapter: JsonAdapter<FormData.Component.Text.ValueType> =
            moshi.adapter<FormData.Component.Text.ValueType>(FormData.Component.Text.ValueType::class.java,
            emptySet(), "valueType")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "lines")

    private val nullableValidationAdapter:
            JsonAdapter<FormData.Component.Validation?> =
            moshi.adapter<FormData.Component.Validation?>(FormData.Component.Validation::class.java,
            emptySet(), "validation")

    private val nullableListOfLogicAdapter:
            JsonAdapter<List<FormData.Component.Logic>?> =
            moshi.adapter<List<FormData.Component.Logic>?>(Types.newParameterizedType(List::class.java,
            FormData.Component.Logic::class.java), emptySet(), "logic")

    /**
     * The capacity of 45 is the exact length of the result: 21 characters of prefix, 23 of class
     * name and 1 closing parenthesis.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("FormData.Component.Text").append(')') }

    override fun fromJson(reader: JsonReader): FormData.Component.Text {
        var key: String? = null
        // The defaulted fields start with placeholder values; when their name is absent, the mask
        // tells the constructor to ignore the placeholder and use its own default.
        var hidden: Boolean? = false
        var defaultValue: FormData.DefaultValue? = null
        var required: Boolean? = false
        var label: String? = null
        var description: String? = null
        var richDescription: String? = null
        var valueType: FormData.Component.Text.ValueType? = null
        var multivalue: Boolean? = false
        var lines: Int? = 0
        var validation: FormData.Component.Validation? = null
        var logic: List<FormData.Component.Logic>? = null
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null here throws through Util.unexpectedNull; if a name repeats, the
                    // last value read wins.
                    key = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
                }
                1 -> {
                    hidden = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hidden", "hidden", reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    defaultValue = this.nullableDefaultValueAdapter.fromJson(reader)
                }
                3 -> {
                    required = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("required", "required", reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    label = this.nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    description = this.nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    richDescription = this.nullableStringAdapter.fromJson(reader)
                }
                7 -> {
                    valueType = this.valueTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("valueType", "valueType", reader)
                }
                8 -> {
                    multivalue = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("multivalue", "multivalue", reader)
                    // Clears bit 8 for multivalue; fromJson never clears the bits of the other
                    // parameters, and the comparison after endObject relies on that.
                    mask = mask and 0xfffffeff.toInt()
                }
                9 -> {
                    lines = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lines", "lines", reader)
                    mask = mask and 0xfffffdff.toInt()
                }
                10 -> {
                    validation = this.nullableValidationAdapter.fromJson(reader)
                }
                11 -> {
                    logic = this.nullableListOfLogicAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // 0xfffffcf5 is -1 with bits 1, 3, 8 and 9 cleared (low byte ff minus 02 and 08 gives f5,
        // next byte ff minus 01 and 02 gives fc), so this branch runs only when all four defaulted
        // fields were read, and the !! calls below cannot fail.
        if (mask == 0xfffffcf5.toInt()) {
            // A missing key or valueType throws through Util.missingProperty, even though the
            // whole object has already been read.
            return FormData.Component.Text(key ?: throw Util.missingProperty("key", "key", reader), hidden!!,
                    defaultValue, required!!, label,
                    description, richDescription, valueType ?: throw Util.missingProperty("valueType", "valueType", reader),
                    multivalue!!, lines!!, validation, logic)
        } else {
            // The parameter list mirrors the primary constructor, then adds an Int mask and the
            // DEFAULT_CONSTRUCTOR_MARKER class; caching the result means later calls skip the
            // reflective lookup.
            val localConstructor: Constructor<FormData.Component.Text> =
                    this.constructorRef ?: FormData.Component.Text::class.java.getDeclaredConstructor(String::class.java,
                            Boolean::class.javaPrimitiveType, FormData.DefaultValue::class.java,
                            Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
                            String::class.java, FormData.Component.Text.ValueType::class.java,
                            Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            FormData.Component.Validation::class.java, MutableList::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // For each defaulted parameter whose mask bit is still set, the constructor uses the
            // declared default, so the placeholder false and 0 values passed here are ignored; the
            // trailing null fills the marker parameter.
            return localConstructor.newInstance(
                    key ?: throw Util.missingProperty("key", "key", reader),
                    hidden, // Default value `false`
                    defaultValue,
                    required, // Default value `false`
                    label,
                    description,
                    richDescription,
                    valueType ?: throw Util.missingProperty("valueType", "valueType", reader),
                    multivalue, // Default value `false`
                    lines!!, // Default value `0`
                    validation,
                    logic,
                    mask,
                    null
            )
        }
    }

    @SuppressWarnings("SimplifiableCall")
    override fun toJson(writer: JsonWriter, value_: FormData.Component.Text?) {
        // A null Text is never written as JSON null here; the nullSafe() wrapper handles null
        // before this method would be called.
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Each field is written in options order; whether a null label, validation or similar
        // field appears in the output depends on the writer's serializeNulls setting.
        writer.name("key")
        this.stringAdapter.toJson(writer, value_.key)
        writer.name("hidden")
        this.booleanAdapter.toJson(writer, value_.hidden)
        writer.name("defaultValue")
        this.nullableDefaultValueAdapter.toJson(writer, value_.defaultValue)
        writer.name("required")
        this.booleanAdapter.toJson(writer, value_.required)
        writer.name("label")
        this.nullableStringAdapter.toJson(writer, value_.label)
        writer.name("description")
        this.nullableStringAdapter.toJson(writer, value_.description)
        writer.name("richDescription")
        this.nullableStringAdapter.toJson(writer, value_.richDescription)
        writer.name("valueType")
        this.valueTypeAdapter.toJson(writer, value_.valueType)
        writer.name("multivalue")
        this.booleanAdapter.toJson(writer, value_.multivalue)
        writer.name("lines")
        this.intAdapter.toJson(writer, value_.lines)
        writer.name("validation")
        this.nullableValidationAdapter.toJson(writer, value_.validation)
        writer.name("logic")
        this.nullableListOfLogicAdapter.toJson(writer, value_.logic)
        writer.endObject()
    }
}
