/*
 * Suspend contract for sending an access request and for approving or declining one. All
 * parameters are non-null strings, whereas the service's parameters are nullable.
 */
package com.cytefen.android.repositories.accessrequest

interface AccessRequestRepository {
    suspend fun requestAccessToItem(access: String, url: String, requestReason: String)

    suspend fun approveOrDeclineAccessRequest(
        assetType: String,
        assetId: String,
        requestingUserId: String,
        access: String,
        action: String
    )
}
