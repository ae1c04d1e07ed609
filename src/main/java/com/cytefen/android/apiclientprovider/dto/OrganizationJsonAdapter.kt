/*
 * Converts Organization to and from a JSON object whose seven keys match its constructor fields.
 * Nested adapters from the Moshi instance handle each value: one handles the admin list, and there
 * is one per boxed scalar type. The Long adapter and the String adapter are each shared by two
 * fields. fromJson collects values into nullable locals in whatever order the keys arrive and
 * builds the object after the closing brace. toJson writes the keys back in declaration order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class OrganizationJsonAdapter(moshi: Moshi) : JsonAdapter<Organization>() {
    /**
     * selectName yields the index of a matched key, and the when in fromJson depends on this exact
     * order, so adding a field means updating both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("admins",
            "hasCustomUpgradePage",
            "customUpgradePageUrl",
            "id",
            "mainContactUserID",
            "name",
            "nonDeclinedUserCount")

    /**
     * Built from a parameterized List<Admin> type, so each element goes through Moshi's adapter
     * for Admin.
     */
    private val nullableListOfAdminAdapter: JsonAdapter<List<Admin>?> = moshi.adapter<List<Admin>?>(Types.newParameterizedType(List::class.java, Admin::class.java), emptySet(), "admins")

    /**
     * The boxed class is used so that a JSON null can become a Kotlin null instead of failing as a
     * primitive.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "hasCustomUpgradePage")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "customUpgradePageUrl")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "id")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "nonDeclinedUserCount")

    /**
     * Capacity 34 equals the length of GeneratedJsonAdapter(Organization): 21 + 12 + 1.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("Organization").append(')')
    }

    override fun fromJson(reader: JsonReader): Organization {
        var admins: List<Admin>? = null
        var hasCustomUpgradePage: Boolean? = null
        var customUpgradePageUrl: String? = null
        var id: Long? = null
        var mainContactUserID: Long? = null
        var name: String? = null
        var nonDeclinedUserCount: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Fields absent from the JSON stay null, and a repeated key overwrites its earlier
            // value.
            when (reader.selectName(options)) {
                0 -> admins = nullableListOfAdminAdapter.fromJson(reader)

                1 -> hasCustomUpgradePage = nullableBooleanAdapter.fromJson(reader)

                2 -> customUpgradePageUrl = nullableStringAdapter.fromJson(reader)

                3 -> id = nullableLongAdapter.fromJson(reader)

                4 -> mainContactUserID = nullableLongAdapter.fromJson(reader)

                5 -> name = nullableStringAdapter.fromJson(reader)

                6 -> nonDeclinedUserCount = nullableIntAdapter.fromJson(reader)

                -1 -> {
                    // Unknown keys are skipped along with their values, so extra fields in the
                    // input do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Organization(
                admins = admins,
                hasCustomUpgradePage = hasCustomUpgradePage,
                customUpgradePageUrl = customUpgradePageUrl,
                id = id,
                mainContactUserID = mainContactUserID,
                name = name,
                nonDeclinedUserCount = nonDeclinedUserCount
        )
    }

    override fun toJson(writer: JsonWriter, value: Organization?) {
        // A null Organization itself is rejected here; only its fields may be null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("admins")
        nullableListOfAdminAdapter.toJson(writer, value.admins)
        writer.name("hasCustomUpgradePage")
        nullableBooleanAdapter.toJson(writer, value.hasCustomUpgradePage)
        writer.name("customUpgradePageUrl")
        nullableStringAdapter.toJson(writer, value.customUpgradePageUrl)
        writer.name("id")
        nullableLongAdapter.toJson(writer, value.id)
        writer.name("mainContactUserID")
        nullableLongAdapter.toJson(writer, value.mainContactUserID)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("nonDeclinedUserCount")
        nullableIntAdapter.toJson(writer, value.nonDeclinedUserCount)
        writer.endObject()
    }
}
