/*
 * Reads and writes UserRoles as a JSON object of eleven optional booleans named by upper-case role
 * keys. fromJson takes keys in whatever order they arrive and resolves each through the options
 * table to an index. It stores each decoded value in a matching local and builds UserRoles only
 * after endObject. toJson emits all eleven keys in the options order. The options list, the when
 * branches and the writer calls must stay aligned: adding a role means adding its key, a new index
 * branch, a constructor argument and a write step.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException

class UserRolesJsonAdapter(moshi: Moshi) : JsonAdapter<UserRoles>() {
    /**
     * A key's position in this list is the index selectName returns; for example, MEMBER is 7 and
     * JIRA_USER is 8, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "DATA_ADMIN", "SALESFORCE_ADMIN", "JIRA_ADMIN", "GROUP_ADMIN", "USER_ADMIN",
        "PAYMENT_ADMIN", "LICENSE_USER", "MEMBER", "JIRA_USER", "RESOURCE_MANAGER", "SALESFORCE_USER"
    )

    /**
     * One boxed-Boolean adapter decodes every role, so a JSON null becomes null instead of
     * failing.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isDataAdmin")

    override fun toString(): String = StringBuilder(31).apply {
        append("GeneratedJsonAdapter(").append("UserRoles").append(')')
    }.toString()

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): UserRoles {
        // All of these start null: a key missing from the input stays null, and a key seen twice
        // keeps its last value.
        var isDataAdmin: Boolean? = null
        var isSalesforceAdmin: Boolean? = null
        var isJiraAdmin: Boolean? = null
        var isGroupAdmin: Boolean? = null
        var isUserAdmin: Boolean? = null
        var isPaymentAdmin: Boolean? = null
        var isLicensedUser: Boolean? = null
        var isMember: Boolean? = null
        var isJiraUser: Boolean? = null
        var isResourceManager: Boolean? = null
        var isSalesforceUser: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> isDataAdmin = nullableBooleanAdapter.fromJson(reader)
                1 -> isSalesforceAdmin = nullableBooleanAdapter.fromJson(reader)
                2 -> isJiraAdmin = nullableBooleanAdapter.fromJson(reader)
                3 -> isGroupAdmin = nullableBooleanAdapter.fromJson(reader)
                4 -> isUserAdmin = nullableBooleanAdapter.fromJson(reader)
                5 -> isPaymentAdmin = nullableBooleanAdapter.fromJson(reader)
                6 -> isLicensedUser = nullableBooleanAdapter.fromJson(reader)
                7 -> isMember = nullableBooleanAdapter.fromJson(reader)
                8 -> isJiraUser = nullableBooleanAdapter.fromJson(reader)
                9 -> isResourceManager = nullableBooleanAdapter.fromJson(reader)
                10 -> isSalesforceUser = nullableBooleanAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return UserRoles(
            isDataAdmin = isDataAdmin,
            isSalesforceAdmin = isSalesforceAdmin,
            isJiraAdmin = isJiraAdmin,
            isGroupAdmin = isGroupAdmin,
            isUserAdmin = isUserAdmin,
            isPaymentAdmin = isPaymentAdmin,
            isLicensedUser = isLicensedUser,
            isMember = isMember,
            isJiraUser = isJiraUser,
            isResourceManager = isResourceManager,
            isSalesforceUser = isSalesforceUser
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: UserRoles?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Each name is written even when its value is null, and whether that pair then appears as
        // null or is dropped follows the writer's serializeNulls setting.
        writer.name("DATA_ADMIN")
        nullableBooleanAdapter.toJson(writer, value_.isDataAdmin)
        writer.name("SALESFORCE_ADMIN")
        nullableBooleanAdapter.toJson(writer, value_.isSalesforceAdmin)
        writer.name("JIRA_ADMIN")
        nullableBooleanAdapter.toJson(writer, value_.isJiraAdmin)
        writer.name("GROUP_ADMIN")
        nullableBooleanAdapter.toJson(writer, value_.isGroupAdmin)
        writer.name("USER_ADMIN")
        nullableBooleanAdapter.toJson(writer, value_.isUserAdmin)
        writer.name("PAYMENT_ADMIN")
        nullableBooleanAdapter.toJson(writer, value_.isPaymentAdmin)
        writer.name("LICENSE_USER")
        nullableBooleanAdapter.toJson(writer, value_.isLicensedUser)
        writer.name("MEMBER")
        nullableBooleanAdapter.toJson(writer, value_.isMember)
        writer.name("JIRA_USER")
        nullableBooleanAdapter.toJson(writer, value_.isJiraUser)
        writer.name("RESOURCE_MANAGER")
        nullableBooleanAdapter.toJson(writer, value_.isResourceManager)
        writer.name("SALESFORCE_USER")
        nullableBooleanAdapter.toJson(writer, value_.isSalesforceUser)
        writer.endObject()
    }
}
