package com.cytefen.android.repositories.accessrequest

import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.rawApiCall
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Repository whose calls run on Dispatchers.IO. A null response from rawApiCall is reported as
 * HttpRetryCountExceeded.
 */
class AccessRequestRepositoryImpl(
    val apiService: AccessRequestApiService
) : AccessRequestRepository {

    override suspend fun approveOrDeclineAccessRequest(
        assetType: String,
        assetId: String,
        requestingUserId: String,
        access: String,
        action: String
    ) {
        withContext(Dispatchers.IO) {
            val response = rawApiCall {
                // The endpoint takes a list, but this call always sends exactly one entry for the
                // single requesting user.
                apiService.approveOrDeclineAccessRequest(
                    assetType, assetId, listOf(AccessRequestData(requestingUserId, access, action))
                ).withSafeExceptionHandling()
            }
            // Only a null response fails here. A non-null unsuccessful response that was not
            // mapped to a CallException returns normally.
            if (response == null) {
                throw HttpRetryCountExceeded()
            }
        }
    }

    override suspend fun requestAccessToItem(
        access: String,
        url: String,
        requestReason: String
    ) {
        withContext(Dispatchers.IO) {
            val response = rawApiCall {
                apiService.requestAccessToItem(
                    RequestAccessToItemData(access, url, requestReason)
                ).withSafeExceptionHandling()
            }
            if (response == null) {
                throw HttpRetryCountExceeded()
            }
        }
    }

    /**
     * Attempt to route the error response to the appropriate exception type. If the
     * error response is not successfully mapped then we will return the response to
     * let the caller handle it.
     */
    fun <T> Response<T>.withSafeExceptionHandling(): Response<T> = when {
        !isSuccessful -> {
            // This is null when there is no error body or when it parses to null. Otherwise the
            // parsed error is paired with its body.
            val errorData = errorBody()?.let { data ->
                newMoshi()
                    .adapter(AccessRequestNotificationErrorData::class.java)
                    .fromJson(data.string())
                    ?.let { it to data }
            }
            if (errorData != null) {
                val (error, body) = errorData
                // Only these status and detail combinations get a code. The detail checks look at
                // the first entry only, and any other failure falls through.
                val errorCode = when {
                    // 404
                    code() == HttpURLConnection.HTTP_NOT_FOUND ->
                        1006

                    // 403 with ACCESS_DENIED_ERROR in details
                    code() == HttpURLConnection.HTTP_FORBIDDEN &&
                        error.details.firstOrNull()?.code == "ACCESS_DENIED_ERROR" ->
                        1004

                    // 400 with SAFE_SHARING_POLICY_VIOLATION in details
                    code() == HttpURLConnection.HTTP_BAD_REQUEST &&
                        error.details.firstOrNull()?.code == "SAFE_SHARING_POLICY_VIOLATION" ->
                        1361

                    else -> null
                }
                errorCode?.let { throw CallException(code(), it, body.string()) }

                // Discard whatever is still buffered from the error body.
                body.source().buffer().clear()
            }
            // The response is returned unchanged when the error body is missing, unparsed or
            // unmapped.
            this
        }

        else -> this
    }
}
