/*
 * Converts MessageConfirmation values to and from JSON objects with the keys message and
 * hideFooterOnConfirmation, and both values may be null. fromJson reads keys in any order, skips
 * names it does not know, and keeps a bit mask that records whether hideFooterOnConfirmation
 * appeared. If it appeared, the constructor is called directly. If not, a reflected
 * default-argument constructor is looked up, cached in constructorRef and called, so the class's
 * declared default applies. toJson writes both names in a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FormData_Confirmation_MessageConfirmationJsonAdapter(moshi: Moshi) : JsonAdapter<FormData.Confirmation.MessageConfirmation>() {
    /**
     * The order of these names fixes the indexes that selectName returns: 0 is message and 1 is
     * hideFooterOnConfirmation.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("message", "hideFooterOnConfirmation")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "message")
    /**
     * The boxed Boolean type is used so that a JSON null can be read as a Kotlin null instead of
     * being rejected.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType, emptySet(), "hideFooterOnConfirmation"
    )

    override fun toString(): String {
        return "GeneratedJsonAdapter(FormData.Confirmation.MessageConfirmation)"
    }

    override fun fromJson(reader: JsonReader): FormData.Confirmation.MessageConfirmation {
        // This mask marks the parameters that should still take their declared default. It starts
        // at -1, with every bit set, and bit 1 (value 2) stands for hideFooterOnConfirmation.
        var localVarint = -1

        reader.beginObject()
        var message: String? = null
        var hideFooterOnConfirmation: Boolean? = null

        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one. If message is
            // absent, it stays null.
            when (reader.selectName(options)) {
                0 -> {
                    message = nullableStringAdapter.fromJson(reader)
                }

                1 -> {
                    hideFooterOnConfirmation = nullableBooleanAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so an explicit null is
                    // passed on rather than replaced by the default. For example, -1 and -3 gives
                    // -3.
                    localVarint = localVarint and -3
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A mask of -3 means the key was seen, so every argument is known and the ordinary
        // constructor is enough.
        return if (localVarint == -3) {
            FormData.Confirmation.MessageConfirmation(
                message = message,
                hideFooterOnConfirmation = hideFooterOnConfirmation,
            )
        } else {
            // Kotlin's synthetic default-argument constructor takes the normal arguments, then an
            // Int mask, then a marker. The reflective lookup runs only while constructorRef is
            // still null.
            val constructor = constructorRef ?: FormData.Confirmation.MessageConfirmation::class.java
                .getDeclaredConstructor(String::class.java,
                    Boolean::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }

            // When the key was absent, the mask is still -1, so bit 1 stays set and the
            // constructor applies the declared default for hideFooterOnConfirmation.
            constructor.newInstance(
                message,
                hideFooterOnConfirmation,
                localVarint, // Default-value mask.
                /* DefaultConstructorMarker= */null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: FormData.Confirmation.MessageConfirmation?) {
        if (value == null) {
            // A null object is rejected here. Callers that need it written as JSON null must wrap
            // this adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("message")
            nullableStringAdapter.toJson(writer, value.message)
            writer.name("hideFooterOnConfirmation")
            nullableBooleanAdapter.toJson(writer, value.hideFooterOnConfirmation)
            writer.endObject()
        }
    }

    /**
     * This field is volatile so that a constructor cached by one thread is seen by other threads.
     * If two threads make the first call at once, each may look it up and store an equivalent
     * constructor.
     */
    @Volatile
    private var constructorRef: Constructor<FormData.Confirmation.MessageConfirmation>? = null
}
