/*
 * Converts between a JSON object and Person with Moshi. fromJson collects the three keys in any
 * order and records in mask0 which optional ones appeared. It then calls either the plain
 * constructor or, through reflection, the constructor that takes a default mask, so that absent
 * fields get their declared defaults. email is required and may not be null, while name and
 * profileImage may be absent or null. toJson always writes all three keys.
 */
package com.cytefen.android.repositories.notifications

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PersonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Person>() {
    @Volatile
    private var constructorRef: Constructor<Person>? = null
    private val options: JsonReader.Options = JsonReader.Options.of("email", "name", "profileImage")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "email")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")
    private val nullableProfileImageAdapter: JsonAdapter<Person.ProfileImage?> = moshi.adapter(Person.ProfileImage::class.java, emptySet(), "profileImage")

    override fun toString(): String = buildString(28) { append("GeneratedJsonAdapter(").append("Person").append(')') }

    override fun fromJson(reader: JsonReader): Person {
        var nullableEmail: String? = null
        var nullableName: String? = null
        var nullableProfileImage: Person.ProfileImage? = null
        // Every bit starts set, meaning use the default; reading name clears bit 1 (value 2) and
        // reading profileImage clears bit 2 (value 4).
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    nullableEmail = stringAdapter.fromJson(reader)
                    if (nullableEmail == null) {
                        throw Util.unexpectedNull("email", "email", reader)
                    }
                }
                1 -> {
                    nullableName = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the JSON value is null, so an explicit null is
                    // kept as null rather than replaced by the default.
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    nullableProfileImage = nullableProfileImageAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with values 2 and 4 cleared is -7: both optional keys were present, so no default is
        // needed and the plain constructor is used.
        if (mask0 == -7) {
            return Person(
                email = nullableEmail ?: throw Util.missingProperty("email", "email", reader),
                name = nullableName,
                profileImage = nullableProfileImage
            )
        } else {
            // Parameter types must match exactly: the three property types, an Int mask, then the
            // marker class.
            val localConstructor: Constructor<Person> = this.constructorRef ?:
            Person::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                Person.ProfileImage::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Example: with only email present, mask0 stays -1, so name and profileImage both take
            // their defaults; with name also present it is -3, so only profileImage is defaulted.
            // The trailing null fills the marker slot.
            return localConstructor.newInstance(
                nullableEmail ?: throw Util.missingProperty("email", "email", reader),
                nullableName,
                nullableProfileImage,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Person?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("profileImage")
        nullableProfileImageAdapter.toJson(writer, value_.profileImage)
        writer.endObject()
    }
}
