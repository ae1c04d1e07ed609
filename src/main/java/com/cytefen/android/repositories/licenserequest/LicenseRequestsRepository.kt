/*
 * Declares the repository for pending license requests: it lists them as plain items, and grants
 * or deletes one, which may throw HttpRetryCountExceeded.
 */
package com.cytefen.android.repositories.licenserequest

import com.cytefen.android.framework.network.HttpRetryCountExceeded

interface LicenseRequestsRepository {
    suspend fun getPendingLicenseRequests(): List<PendingLicenseItem>

    @Throws(HttpRetryCountExceeded::class)
    suspend fun grantLicenseRequest(licenseRequestId: Long)
    @Throws(HttpRetryCountExceeded::class)
    suspend fun deleteLicenseRequest(licenseId: Long)

    data class PendingLicenseItem(
            val licenseRequestId: Long,
            val userId: Long,
            val fullName: String?,
            val emailAddress: String,
            val requestedDateTime: Long,
            val requestedDate: String,
            val requestMessage: String,
            var approvalState: LicenseRequestApprovalState)
}
