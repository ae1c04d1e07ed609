/*
 * Lists, grants and deletes pending license requests through a network API, building the API
 * service from the current auth token on each use. Every call turns a null from rawApiCall into
 * HttpRetryCountExceeded. Deleting first lists the pending requests to find the user id that the
 * delete endpoint takes.
 */
package com.cytefen.android.repositories.licenserequest

import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.framework.providers.AuthProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class LicenseRequestsRepositoryImpl(
    private val authProvider: AuthProvider,
    private val defaultDispatcher: CoroutineDispatcher
) : LicenseRequestsRepository {

    override suspend fun getPendingLicenseRequests(): List<LicenseRequestsRepository.PendingLicenseItem> =
        withContext(defaultDispatcher) {
            val response = rawApiCall { apiService.getPendingLicenseRequests() } ?: throw HttpRetryCountExceeded()
            // A missing result, a missing list or an empty list all give an empty list.
            return@withContext response.result?.pendingLicenseRequests?.takeIf { it.isNotEmpty() }
                ?.map { it.toRepositoryItem() } ?: emptyList()
        }

    @Throws(HttpRetryCountExceeded::class)
    override suspend fun grantLicenseRequest(licenseRequestId: Long) {
        rawApiCall {
            apiService.grantLicense(licenseRequestId)
        } ?: throw HttpRetryCountExceeded()
    }

    @Throws(HttpRetryCountExceeded::class)
    override suspend fun deleteLicenseRequest(licenseId: Long) {
        // This lookup fetches the whole pending list again, and an id not in it throws
        // IllegalStateException before any delete is sent.
        val userId = getPendingLicenseRequests().find { it.licenseRequestId == licenseId }?.userId
            ?: throw IllegalStateException("License Request not found")

        rawApiCall {
            apiService.deleteLicense(userId)
        } ?: throw HttpRetryCountExceeded()
    }

    /**
     * This is resolved on every access, and it throws IllegalStateException when no Retrofit is
     * available.
     */
    val apiService: LicenseRequestsApiService
        get() = authProvider.getRetrofitForCurrentToken(false)?.create(LicenseRequestsApiService::class.java)
            ?: throw IllegalStateException("Must be logged in to get License Data")
}

/**
 * Every mapped item starts as NOT_APPROVED, whatever the server sent.
 */
fun PendingLicenseRequestData.toRepositoryItem() =
    LicenseRequestsRepository.PendingLicenseItem(
        licenseRequestId = this.licenseRequestId,
        userId = this.userId,
        fullName = this.fullName,
        emailAddress = this.emailAddress,
        requestedDateTime = this.requestedDateTime,
        requestedDate = this.requestedDate,
        requestMessage = this.requestMessage,
        approvalState = LicenseRequestApprovalState.NOT_APPROVED
    )
