/*
 * Converts between JSON objects and FormData for Moshi, handing nested values (the component list,
 * confirmation, input formats and theme) to adapters obtained from the same Moshi instance.
 * fromJson reads keys in any order and skips unknown ones. It requires confirmation, featureLevel
 * and theme to be present and non-null, and tracks in a bit mask which defaulted fields were
 * supplied. If components, hideFooterOnForm and hideTitleAndDescription all appeared, it calls the
 * constructor directly; otherwise it goes through the reflected defaults constructor cached in
 * constructorRef. toJson writes all eleven properties in a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * This class can be used with Moshi to read and write JSON files into a FormData DTO.
 */
class FormDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FormData>() {
    /**
     * Positions here are the indexes selectName returns and the branches in fromJson expect, so
     * inserting a key shifts every branch after it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "components",
        "confirmation",
        "description",
        "hideFooterOnForm",
        "hideTitleAndDescription",
        "inputFormats",
        "name",
        "featureLevel",
        "theme",
        "richTitle",
        "richDescription"
    )

    /**
     * Built with Types.newParameterizedType so that Moshi resolves an adapter for
     * List<FormData.Component>, with the element type known, rather than for a raw list.
     */
    private val listOfComponentAdapter: JsonAdapter<List<FormData.Component>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                FormData.Component::class.java
            ),
            emptySet(),
            "components"
        )

    private val confirmationAdapter: JsonAdapter<FormData.Confirmation> =
        moshi.adapter(FormData.Confirmation::class.java, emptySet(), "confirmation")
    /**
     * Shared by description, name, richTitle and richDescription; a JSON null yields a null
     * string.
     */
    private val nullableStringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "description")
    /**
     * Shared by both hide flags.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "hideFooterOnForm")
    private val nullableInputFormatsAdapter: JsonAdapter<FormData.InputFormats> =
        moshi.adapter(FormData.InputFormats::class.java, emptySet(), "inputFormats")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "featureLevel")
    private val themeAdapter: JsonAdapter<FormData.Theme> =
        moshi.adapter(FormData.Theme::class.java, emptySet(), "theme")

    /**
     * Filled on the first decode that is missing one of the defaulted fields, then reused
     * afterward.
     */
    @Volatile
    private var constructorRef: Constructor<FormData>? = null

    /**
     * The capacity 30 is the exact length of the built text: 21 for the prefix, 8 for the type
     * name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(")
        append("FormData")
        append(')')
    }

    @Suppress("VariableNaming") // Matching Moshi's generated code convention
    override fun fromJson(reader: JsonReader): FormData {
        var componentsVal: List<FormData.Component>? = null
        var confirmationVal: FormData.Confirmation? = null
        var descriptionVal: String? = null
        var hideFooterOnFormVal: Boolean? = false
        var hideTitleAndDescriptionVal: Boolean? = false
        var inputFormatsVal: FormData.InputFormats? = null
        var nameVal: String? = null
        var featureLevelVal: Int? = null
        var themeVal: FormData.Theme? = null
        var richTitleVal: String? = null
        var richDescriptionVal: String? = null
        // Bit i stands for constructor parameter i. Reading components clears bit 0,
        // hideFooterOnForm clears bit 3 and hideTitleAndDescription clears bit 4, marking each as
        // supplied.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // components may be omitted but not sent as null; a null throws before the
                    // mask is touched.
                    componentsVal = listOfComponentAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "components",
                        "components",
                        reader
                    )
                    mask = mask and 0xfffffffe.toInt()
                }
                // confirmation never touches the mask. If it is absent, missingProperty catches
                // that after the loop.
                1 -> confirmationVal = confirmationAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "confirmation",
                    "confirmation",
                    reader
                )
                2 -> descriptionVal = nullableStringAdapter.fromJson(reader)
                3 -> {
                    hideFooterOnFormVal = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "hideFooterOnForm",
                        "hideFooterOnForm",
                        reader
                    )
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    hideTitleAndDescriptionVal = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "hideTitleAndDescription",
                            "hideTitleAndDescription",
                            reader
                        )
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> inputFormatsVal = nullableInputFormatsAdapter.fromJson(reader)
                6 -> nameVal = nullableStringAdapter.fromJson(reader)
                7 -> {
                    // featureLevel, like theme below, must be non-null when present; whether it is
                    // absent is checked only after the loop.
                    featureLevelVal = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "featureLevel",
                        "featureLevel",
                        reader
                    )
                }
                8 -> themeVal = themeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "theme",
                    "theme",
                    reader
                )
                9 -> richTitleVal = nullableStringAdapter.fromJson(reader)
                10 -> richDescriptionVal = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe6 is -1 with bits 0, 3 and 4 cleared (0xff minus 1, 8 and 16 gives 0xe6). So
        // this path runs only when all three defaulted fields were read, and the !! operators see
        // decoded values.
        if (mask == 0xffffffe6.toInt()) {
            return FormData(
                componentsVal!!,
                confirmationVal ?: throw Util.missingProperty(
                    "confirmation",
                    "confirmation",
                    reader
                ),
                descriptionVal,
                hideFooterOnFormVal!!,
                hideTitleAndDescriptionVal!!,
                inputFormatsVal,
                nameVal,
                featureLevelVal ?: throw Util.missingProperty(
                    "featureLevel",
                    "featureLevel",
                    reader
                ),
                themeVal ?: throw Util.missingProperty("theme", "theme", reader),
                richTitleVal,
                richDescriptionVal
            )
        }
        // The parameter types must match FormData's primary constructor in order, followed by the
        // int mask and the marker type, or the lookup throws NoSuchMethodException.
        // Int::class.javaPrimitiveType selects the primitive int.
        val localConstructor: Constructor<FormData> = this.constructorRef ?: FormData::class.java.getDeclaredConstructor(
            List::class.java,
            FormData.Confirmation::class.java,
            String::class.java,
            Boolean::class.java,
            Boolean::class.java,
            FormData.InputFormats::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            FormData.Theme::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // This path is reached whenever a defaulted field is absent, so the required fields are
        // checked here as well. For example, input with only confirmation, featureLevel and theme
        // leaves mask at -1. The constructor then receives null or false for the three defaulted
        // fields, and the mask tells it to substitute defaults.
        return localConstructor.newInstance(
            componentsVal,
            confirmationVal ?: throw Util.missingProperty("confirmation", "confirmation", reader),
            descriptionVal,
            hideFooterOnFormVal,
            hideTitleAndDescriptionVal,
            inputFormatsVal,
            nameVal,
            featureLevelVal ?: throw Util.missingProperty("featureLevel", "featureLevel", reader),
            themeVal ?: throw Util.missingProperty("theme", "theme", reader),
            richTitleVal,
            richDescriptionVal,
            mask,
            /* DefaultConstructorMarker */ null
        )
    }

    @Suppress("VariableNaming") // Matching Moshi's generated code convention
    override fun toJson(writer: JsonWriter, value_: FormData?) {
        // A null value is refused; wrap the adapter with nullSafe() to emit a JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the options list. Null fields are passed through
        // and appear in the output only if the writer serializes nulls.
        writer.beginObject()
        writer.name("components")
        listOfComponentAdapter.toJson(writer, value_.components)
        writer.name("confirmation")
        confirmationAdapter.toJson(writer, value_.confirmation)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("hideFooterOnForm")
        booleanAdapter.toJson(writer, value_.hideFooterOnForm)
        writer.name("hideTitleAndDescription")
        booleanAdapter.toJson(writer, value_.hideTitleAndDescription)
        writer.name("inputFormats")
        nullableInputFormatsAdapter.toJson(writer, value_.inputFormats)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("featureLevel")
        intAdapter.toJson(writer, value_.featureLevel)
        writer.name("theme")
        themeAdapter.toJson(writer, value_.theme)
        writer.name("richTitle")
        nullableStringAdapter.toJson(writer, value_.richTitle)
        writer.name("richDescription")
        nullableStringAdapter.toJson(writer, value_.richDescription)
        writer.endObject()
    }
}
