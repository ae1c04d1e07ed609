/*
 * Moshi-parsed form of one pending license request; only fullName may be null, so a null or absent
 * value in any other field fails parsing.
 */
package com.cytefen.android.repositories.licenserequest

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PendingLicenseRequestData(
    val licenseRequestId: Long,
    val userId: Long,
    val fullName: String?,
    val emailAddress: String,
    val requestedDateTime: Long,
    val requestedDate: String,
    val requestMessage: String
)
