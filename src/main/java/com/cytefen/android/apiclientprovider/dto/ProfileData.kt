/*
 * Carries a user profile decoded from JSON by a Moshi-generated adapter, with every field nullable
 * and defaulting to null, and flattens some fields into a string-keyed map.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass
import java.util.Locale

@JsonClass(generateAdapter = true)
data class ProfileData(
    var serverSyncTimestampMs: Long? = null,
    val email: String? = null,
    val alternateEmails: List<AlternateEmail>? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val accountType: String? = null,
    val locale: Locale? = null,
    val timeZone: String? = null,
    val id: Long? = null,
    val maxUploadSizeInBytes: Long? = null,
    val userFlags: UserFlags? = null,
    val org: OrgData? = null,
    val profileImage: ProfileImageData? = null,
    val userConfigs: UserConfigsData? = null,
    val discoverableOrganizations: List<Organization>? = null,
    val paymentInfo: PaymentInfo? = null
) {
    fun getUserProperties(): Map<String, Any> = arrayOf(
        "Company Plan" to (paymentInfo?.productCode?.name ?: "UNKNOWN"),
        "Email Domain" to email?.substringAfterLast("@"),
        "Org ID" to org?.details?.id?.toString(),
        "Locale" to locale?.toString(),
        "Time Zone" to timeZone,
        "User Role" to org?.userRoles?.getActiveRoles()?.toString()
    ).mapNotNull { pair -> pair.second?.let { pair.first to it } }.toMap()
}
