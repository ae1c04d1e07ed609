/*
 * Reads and writes OrgData as a JSON object with the keys customWelcomeScreen, details and
 * userRoles. Each value goes through a nullable adapter for its type, taken from the Moshi
 * instance at construction. Reading fills locals as keys arrive and builds the object after the
 * closing brace. Writing emits all three keys in a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class OrgDataJsonAdapter(moshi: Moshi) : JsonAdapter<OrgData>() {
    /**
     * selectName returns a position in this list, and the when branches in fromJson map that
     * position back to a field, so the order matters.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("customWelcomeScreen",
            "details",
            "userRoles")

    private val nullableCustomWelcomeScreenDataAdapter: JsonAdapter<CustomWelcomeScreenData?> = moshi.adapter<CustomWelcomeScreenData?>(CustomWelcomeScreenData::class.java, emptySet(), "customWelcomeScreen")

    private val nullableOrganizationAdapter: JsonAdapter<Organization?> = moshi.adapter<Organization?>(Organization::class.java, emptySet(), "details")

    private val nullableUserRolesAdapter: JsonAdapter<UserRoles?> = moshi.adapter<UserRoles?>(UserRoles::class.java, emptySet(), "userRoles")

    /**
     * Capacity 29 is the exact length of GeneratedJsonAdapter(OrgData): 21 + 7 + 1 characters.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("OrgData").append(')')
    }

    override fun fromJson(reader: JsonReader): OrgData {
        var customWelcomeScreen: CustomWelcomeScreenData? = null
        var details: Organization? = null
        var userRoles: UserRoles? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> customWelcomeScreen = nullableCustomWelcomeScreenDataAdapter.fromJson(reader)

                1 -> details = nullableOrganizationAdapter.fromJson(reader)

                2 -> userRoles = nullableUserRolesAdapter.fromJson(reader)

                -1 -> {
                    // Index -1 means a name not in the list, so the name and its whole value are
                    // dropped. A field whose key never appears stays null.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return OrgData(
                customWelcomeScreen = customWelcomeScreen,
                details = details,
                userRoles = userRoles
        )
    }

    override fun toJson(writer: JsonWriter, value: OrgData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Null fields are still passed to the writer, and the writer's serializeNulls setting
        // decides whether the pair appears.
        writer.name("customWelcomeScreen")
        nullableCustomWelcomeScreenDataAdapter.toJson(writer, value.customWelcomeScreen)
        writer.name("details")
        nullableOrganizationAdapter.toJson(writer, value.details)
        writer.name("userRoles")
        nullableUserRolesAdapter.toJson(writer, value.userRoles)
        writer.endObject()
    }
}
