/*
 * Converts the JSON object holding three optional user flags to and from UserFlags using Moshi.
 * fromJson walks the object's keys and maps each one through the options table to a local
 * variable. It builds UserFlags only once the object ends. toJson writes the three keys back in a
 * fixed order. Both directions share one boxed-Boolean adapter, so any flag may be null.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException

class UserFlagsJsonAdapter(moshi: Moshi) : JsonAdapter<UserFlags>() {
    /**
     * The order of this list fixes the indices that selectName returns: 0 is passwordSet, 1 is
     * licenseAccepted and 2 is doesUserNeedToSeeWelcomeScreen.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "passwordSet", "licenseAccepted", "doesUserNeedToSeeWelcomeScreen"
    )

    /**
     * The boxed Boolean type lets a JSON null decode to null, and this same adapter serves all
     * three keys.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "passwordSet")

    override fun toString(): String = StringBuilder(31).apply {
        append("GeneratedJsonAdapter(").append("UserFlags").append(')')
    }.toString()

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): UserFlags {
        // A key absent from the JSON leaves its variable null, so a missing flag and an explicit
        // null look the same.
        var passwordSet: Boolean? = null
        var licenseAccepted: Boolean? = null
        var doesUserNeedToSeeWelcomeScreen: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> passwordSet = nullableBooleanAdapter.fromJson(reader)
                1 -> licenseAccepted = nullableBooleanAdapter.fromJson(reader)
                2 -> doesUserNeedToSeeWelcomeScreen = nullableBooleanAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return UserFlags(
            passwordSet = passwordSet,
            licenseAccepted = licenseAccepted,
            doesUserNeedToSeeWelcomeScreen = doesUserNeedToSeeWelcomeScreen
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: UserFlags?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("passwordSet")
        nullableBooleanAdapter.toJson(writer, value_.passwordSet)
        writer.name("licenseAccepted")
        nullableBooleanAdapter.toJson(writer, value_.licenseAccepted)
        writer.name("doesUserNeedToSeeWelcomeScreen")
        nullableBooleanAdapter.toJson(writer, value_.doesUserNeedToSeeWelcomeScreen)
        writer.endObject()
    }
}
