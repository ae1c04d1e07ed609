/*
 * Holds an organization's parsed payload: optional welcome-screen data, organization details and
 * user roles.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrgData(
        val customWelcomeScreen: CustomWelcomeScreenData?,
        val details: Organization?,
        val userRoles: UserRoles?
)
