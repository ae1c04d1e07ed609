/*
 * Converts PersonData to and from a JSON object through Moshi. Each field is handled by a delegate
 * adapter obtained from the Moshi instance at construction. fromJson matches keys by their
 * position in a fixed options table and skips unknown keys. toJson writes all five keys in a fixed
 * order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PersonDataJsonAdapter(moshi: Moshi) : JsonAdapter<PersonData>() {
    /**
     * Indices in this table are what selectName returns, so the when branches in fromJson depend
     * on this exact order; reordering names here without renumbering those branches would put
     * values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "name",
            "email",
            "profileImage",
            "systemUserType",
            "groupId")

    private val nullableStringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "name")

    private val nullableProfileImageDataAdapter =
            moshi.adapter<ProfileImageData>(ProfileImageData::class.java, emptySet(), "profileImage")

    private val nullableSystemUserTypeAdapter =
            moshi.adapter<SystemUserType>(SystemUserType::class.java, emptySet(), "systemUserType")

    /**
     * javaObjectType requests the boxed Long adapter, whose type can hold a null groupId, unlike
     * primitive long.
     */
    private val nullableLongAdapter = moshi.adapter<Long>(Long::class.javaObjectType, emptySet(), "groupId")

    override fun fromJson(reader: JsonReader): PersonData {
        var name: String? = null
        var email: String? = null
        var profileImage: ProfileImageData? = null
        var systemUserType: SystemUserType? = null
        var groupId: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for a key not in the table; a key
            // that appears twice simply overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> email = nullableStringAdapter.fromJson(reader)
                2 -> profileImage = nullableProfileImageDataAdapter.fromJson(reader)
                3 -> systemUserType = nullableSystemUserTypeAdapter.fromJson(reader)
                4 -> groupId = nullableLongAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All locals start as null, so keys missing from the JSON leave their field null, e.g.
        // {"name":"A"} yields PersonData("A", null, null, null, null).
        return PersonData(
                name,
                email,
                profileImage,
                systemUserType,
                groupId
        )
    }

    override fun toJson(writer: JsonWriter, value_: PersonData?) {
        if (value_ == null) {
            // A null top-level value is rejected here rather than written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("profileImage")
        nullableProfileImageDataAdapter.toJson(writer, value_.profileImage)
        writer.name("systemUserType")
        nullableSystemUserTypeAdapter.toJson(writer, value_.systemUserType)
        writer.name("groupId")
        nullableLongAdapter.toJson(writer, value_.groupId)
        writer.endObject()
    }

    /**
     * Builds a fixed label for debugging output; the label does not depend on any adapter state.
     */
    override fun toString(): String = StringBuilder(32).append("GeneratedJsonAdapter(")
            .append("PersonData")
            .append(')')
            .toString()
}
