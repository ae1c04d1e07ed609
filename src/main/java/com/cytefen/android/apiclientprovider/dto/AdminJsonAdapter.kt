/*
 * Turns a JSON object into an Admin and back through two shared field adapters. fromJson matches
 * each key against the options table, so keys may come in any order; it skips keys it does not
 * know, and any absent key leaves its field null. toJson writes all seven keys in one fixed order.
 * profileImage passes through as a plain string, and Admin.adminProfileImage parses it later.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AdminJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Admin>() {
    /**
     * The order of these names fixes the indices that selectName returns and that the when
     * branches in fromJson test, so the two must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("emailAddress", "emailID",
            "firstName", "lastName", "name", "profileImage", "userID")

    /**
     * One String adapter serves all five text fields; the name passed is that of the first field
     * using it.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "emailAddress")

    /**
     * javaObjectType gives the boxed Long, so a JSON null reads as null instead of failing.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "emailID")

    /**
     * The capacity 27 is the length of the text built: 21 + 5 + 1.
     */
    override fun toString(): String = buildString(27) {
            append("GeneratedJsonAdapter(").append("Admin").append(')')
        }

    override fun fromJson(reader: JsonReader): Admin {
        reader.beginObject()
        var emailAddress: String? = null
        var emailID: Long? = null
        var firstName: String? = null
        var lastName: String? = null
        var name: String? = null
        var profileImage: String? = null
        var userID: Long? = null
        while (reader.hasNext()) {
            // Example: {"name":"A","x":1} gives index 4 for name and -1 for x, which is skipped,
            // so every other field stays null; a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> emailAddress = nullableStringAdapter.fromJson(reader)

                1 -> emailID = nullableLongAdapter.fromJson(reader)

                2 -> firstName = nullableStringAdapter.fromJson(reader)

                3 -> lastName = nullableStringAdapter.fromJson(reader)

                4 -> name = nullableStringAdapter.fromJson(reader)

                5 -> profileImage = nullableStringAdapter.fromJson(reader)

                6 -> userID = nullableLongAdapter.fromJson(reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Admin(
                emailAddress = emailAddress,
                emailID = emailID,
                firstName = firstName,
                lastName = lastName,
                name = name,
                profileImage = profileImage,
                userID = userID
        )
    }

    override fun toJson(writer: JsonWriter, value_: Admin?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        }
            writer.beginObject()
        writer.name("emailAddress")
        nullableStringAdapter.toJson(writer, value_.emailAddress)
        writer.name("emailID")
        nullableLongAdapter.toJson(writer, value_.emailID)
        writer.name("firstName")
        nullableStringAdapter.toJson(writer, value_.firstName)
        writer.name("lastName")
        nullableStringAdapter.toJson(writer, value_.lastName)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("profileImage")
        nullableStringAdapter.toJson(writer, value_.profileImage)
        writer.name("userID")
        nullableLongAdapter.toJson(writer, value_.userID)
        writer.endObject()
    }
}
