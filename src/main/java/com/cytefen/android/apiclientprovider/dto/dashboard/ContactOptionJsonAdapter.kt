/*
 * Reads and writes a ContactOption as a JSON object with two optional string keys. fromJson
 * records which keys it saw in a bitmask. It calls the plain constructor when both keys are
 * present, and otherwise the cached defaults constructor, so missing keys take their empty-string
 * defaults. toJson always writes both keys.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ContactOptionJsonAdapter(moshi: Moshi) : JsonAdapter<ContactOption>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
		"email",
		"name"
	)

    /**
     * One non-null adapter is shared by both keys; a JSON null for either key throws
     * unexpectedNull rather than using the default.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "email")

    @Volatile
    private var constructorRef: Constructor<ContactOption>? = null

    /**
     * Capacity 35 matches the built string: 21 for the prefix and "(", 13 for ContactOption and 1
     * for ")".
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("ContactOption").append(')')
    }

    override fun fromJson(reader: JsonReader): ContactOption {
        var email: String? = null
        var name: String? = null
        // Bit 0 stands for email and bit 1 for name, and -1 & -2 & -3 leaves -4 when both were
        // read. For example, {"email":"a"} gives mask0 -2, so bit 1 stays set and the constructor
        // gives name its default, yielding email "a" and name "".
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    email = this.stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("email", "email", reader)
                    // Clear bit 0: "email" was present.
                    mask0 = mask0 and -2
                  }
 
                1 -> {
                    name = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                    // Clear bit 1: "name" was present.
                    mask0 = mask0 and -3
                  }
 
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                  }
            }
        }
        reader.endObject()
        if (mask0 == -4) {
            // The casts hold because a mask of -4 means both locals were assigned non-null values.
            return ContactOption(
                email = email as String,
                name = name as String
            )
        } else {
            // Looked up once and then stored in constructorRef; its parameters are the two
            // strings, the int mask and the marker.
            val localConstructor: Constructor<ContactOption> = this.constructorRef ?:
                ContactOption::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    this.constructorRef = it
                }
            return localConstructor.newInstance(
                email,
                name,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ContactOption?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        this.stringAdapter.toJson(writer, value_.email)
        writer.name("name")
        this.stringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
