/*
 * Holds pending license requests plus available and limit license counts, mapped to and from JSON
 * by Moshi.
 */
package com.cytefen.android.repositories.licenserequest

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServiceLicenseRequestResult(
        val pendingLicenseRequests: List<PendingLicenseRequestData>,
        val licensesAvailable: Double,
        val licenseLimit: Double)
