/*
 * Holds the user's roles as optional flags, keyed by upper-case JSON names, and turns the flags
 * that are set into a set of those names.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserRoles(
    @Json(name = "DATA_ADMIN") val isDataAdmin: Boolean?,
    @Json(name = "SALESFORCE_ADMIN") val isSalesforceAdmin: Boolean?,
    @Json(name = "JIRA_ADMIN") val isJiraAdmin: Boolean?,
    @Json(name = "GROUP_ADMIN") val isGroupAdmin: Boolean?,
    @Json(name = "USER_ADMIN") val isUserAdmin: Boolean?,
    @Json(name = "PAYMENT_ADMIN") val isPaymentAdmin: Boolean?,
    @Json(name = "LICENSE_USER") val isLicensedUser: Boolean?,
    @Json(name = "MEMBER") val isMember: Boolean?,
    @Json(name = "JIRA_USER") val isJiraUser: Boolean?,
    @Json(name = "RESOURCE_MANAGER") val isResourceManager: Boolean?,
    @Json(name = "SALESFORCE_USER") val isSalesforceUser: Boolean?
) {
    /**
     * Adds a role's JSON name only when its flag is true; false and null are both left out, so
     * all-null roles give an empty set. For example, isMember and isJiraUser true with the rest
     * null yield {JIRA_USER, MEMBER}. The set keeps insertion order, which follows these checks
     * rather than the constructor order.
     */
    fun getActiveRoles(): Set<String> {
        val activeRoles = mutableSetOf<String>()
        if (isDataAdmin == true) activeRoles.add("DATA_ADMIN")
        if (isSalesforceAdmin == true) activeRoles.add("SALESFORCE_ADMIN")
        if (isJiraUser == true) activeRoles.add("JIRA_USER")
        if (isGroupAdmin == true) activeRoles.add("GROUP_ADMIN")
        if (isUserAdmin == true) activeRoles.add("USER_ADMIN")
        if (isPaymentAdmin == true) activeRoles.add("PAYMENT_ADMIN")
        if (isLicensedUser == true) activeRoles.add("LICENSE_USER")
        if (isMember == true) activeRoles.add("MEMBER")
        if (isJiraAdmin == true) activeRoles.add("JIRA_ADMIN")
        if (isResourceManager == true) activeRoles.add("RESOURCE_MANAGER")
        if (isSalesforceUser == true) activeRoles.add("SALESFORCE_USER")
        return activeRoles
    }
}
