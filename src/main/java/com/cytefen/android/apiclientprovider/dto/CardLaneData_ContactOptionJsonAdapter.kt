/*
 * Reads and writes a contact option as a JSON object with name and email, both through one shared
 * Moshi string adapter. Reading clears one mask bit per key seen. With both keys present the plain
 * constructor runs. Otherwise the defaults constructor, looked up once by reflection and cached,
 * gives the missing string its declared default.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CardLaneData_ContactOptionJsonAdapter(moshi: Moshi) :
    JsonAdapter<CardLaneData.ContactOption>() {
    /**
     * selectName returns 0 for name and 1 for email, matching the branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "email")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    @Volatile
    private var constructorRef: Constructor<CardLaneData.ContactOption>? = null

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("CardLaneData.ContactOption").append(')') }

    override fun fromJson(reader: JsonReader): CardLaneData.ContactOption {
        var name: String? = null
        var email: String? = null
        // Bit 0 is cleared by name and bit 1 by email.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // A null email throws instead of taking the default.
                    email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email",
                        "email", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc has bits 0 and 1 clear, so both strings were read; input with only email
        // gives 0xfffffffe, and name falls back to its default.
        return if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            CardLaneData.ContactOption(
                name = name as String,
                email = email as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<CardLaneData.ContactOption> =
                this.constructorRef ?: CardLaneData.ContactOption::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(name, email, mask0, null)
        }
    }

    /**
     * Both keys are always written, even when they hold their default values.
     */
    override fun toJson(writer: JsonWriter, value_: CardLaneData.ContactOption?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.endObject()
    }
}
