/*
 * Reads and writes FormData.Confirmation as a JSON object keyed hideFooterOnConfirmation, message
 * and type. fromJson gathers the values into locals and records in a bitmask whether
 * hideFooterOnConfirmation appeared. It then calls Kotlin's defaults-aware constructor by
 * reflection, so an absent flag takes the class's own default. That constructor is looked up on
 * the first parse and cached in constructorRef for later calls. toJson writes all three keys in
 * fixed order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.io.IOException
import java.lang.reflect.Constructor

class FormData_ConfirmationJsonAdapter(moshi: Moshi) : JsonAdapter<FormData.Confirmation>() {

    /**
     * Volatile, so a constructor stored by one thread is visible to others; if two threads parse
     * for the first time at once, each may look it up and store an equivalent reference.
     */
    @Volatile
    private var constructorRef: Constructor<FormData.Confirmation>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("hideFooterOnConfirmation", "message", "type")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "hideFooterOnConfirmation")

    private val nullableStringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "message")


    override fun toString(): String = "GeneratedJsonAdapter(FormData.Confirmation)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): FormData.Confirmation {
        // The false here only fills the slot: when the key is absent the mask bit stays set and
        // the constructor default replaces it.
        var hideFooterOnConfirmation: Boolean = false;
        // Bit set while the parameter is absent, so the constructor default is used
        var mask0 = -1
        var message: String? = null
        var type: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    hideFooterOnConfirmation =
                        booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "hideFooterOnConfirmation",
                            "hideFooterOnConfirmation",
                            reader
                        );
                    // Clears bit 0, which belongs to the first parameter: -1 and 0xfffffffe gives
                    // -2, so the parsed flag is passed through instead of the default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> message = nullableStringAdapter.fromJson(reader)
                2 -> type = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The parameter list is the three properties, the Int mask and the marker type that
        // selects Kotlin's defaults constructor; newInstance passes null for the marker.
        val localConstructor: Constructor<FormData.Confirmation> = this.constructorRef
            ?: FormData.Confirmation::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        return localConstructor.newInstance(
            hideFooterOnConfirmation,
            message,
            type,
            mask0,
            null
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: FormData.Confirmation?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject();
            writer.name("hideFooterOnConfirmation");
            booleanAdapter.toJson(writer, value.hideFooterOnConfirmation)
            writer.name("message");
            nullableStringAdapter.toJson(writer, value.message)
            writer.name("type");
            nullableStringAdapter.toJson(writer, value.type)
            writer.endObject();
        }
    }
}
