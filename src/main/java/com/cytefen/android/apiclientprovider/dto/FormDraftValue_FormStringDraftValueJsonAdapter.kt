/*
 * Reads and writes the string draft value, a required text and an optional phone format, as a JSON
 * object. Because the phone format has a constructor default, fromJson uses a bit mask to track
 * whether phoneFormat appeared. When it did, the ordinary constructor gets the parsed value. When
 * it didn't, a reflective call to the defaults constructor lets the class apply its own default.
 * The reflected constructor is cached in a volatile field that is shared across calls.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FormDraftValue_FormStringDraftValueJsonAdapter(moshi: Moshi) : JsonAdapter<FormDraftValue.FormStringDraftValue>() {
    private val options: JsonReader.Options = JsonReader.Options.of("text","phoneFormat")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "text")

    /**
     * A JSON null phoneFormat is kept as null by this adapter rather than triggering the
     * constructor default.
     */
    private val nullablePhoneFormatAdapter: JsonAdapter<FormData.PhoneFormat?> =
            moshi.adapter(FormData.PhoneFormat::class.java, emptySet(), "phoneFormat")

    /**
     * Looked up once and then reused; volatile makes a constructor stored by one thread visible to
     * others, and a race between threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<FormDraftValue.FormStringDraftValue>? = null

    override fun toString(): String = buildString(57) {
        append("GeneratedJsonAdapter(").append("FormDraftValue.FormStringDraftValue").append(')')
    }

    override fun fromJson(reader: JsonReader): FormDraftValue.FormStringDraftValue {
        var text: String? = null
        var phoneFormat: FormData.PhoneFormat? = null
        // Starts at -1, with all bits set; bit 1 stands for phoneFormat and is cleared when that
        // key is read, and a set bit tells the defaults constructor to use the default for that
        // parameter.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
                            reader)
                }
                1 -> {
                    phoneFormat = nullablePhoneFormatAdapter.fromJson(reader)
                    // null is a valid value for phoneFormat. Don't set DEFAULT_CONSTRUCTOR_MARKER.
                    mask = mask and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Example: {"text":"a","phoneFormat":null} clears bit 1, so mask is 0xfffffffd and the
        // direct constructor receives null, while {"text":"a"} leaves mask at -1 and takes the
        // reflective path.
        if (mask == 0xfffffffd.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return FormDraftValue.FormStringDraftValue(text ?: throw Util.missingProperty("text",
                    "text", reader), phoneFormat)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    FormDraftValue.FormStringDraftValue::class.java.getDeclaredConstructor(String::class.java,
                    FormData.PhoneFormat::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                            .also { this.constructorRef = it }
            // text is still required on this path, and the trailing null fills the marker
            // parameter.
            return localConstructor.newInstance(text ?: throw Util.missingProperty("text", "text",
                    reader), phoneFormat, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: FormDraftValue.FormStringDraftValue?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("text")
        stringAdapter.toJson(writer, value_.text)
        writer.name("phoneFormat")
        // A non-null phoneFormat written here, including one set by the default, comes back
        // through the direct constructor path when read.
        nullablePhoneFormatAdapter.toJson(writer, value_.phoneFormat)
        writer.endObject()
    }
}
