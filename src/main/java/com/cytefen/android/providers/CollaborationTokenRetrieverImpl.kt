/*
 * Fetches the collaboration session token for the sheet engine and turns every outcome into a
 * CollaborationTokenResponse instead of throwing. Success carries the token. An HTTP error carries
 * the default message and the status code. A caught exception carries its message, or the default
 * message, and no code.
 */
package com.cytefen.android.providers

import com.cytefen.android.apiclientprovider.service.CollaborationApiService
import com.cytefen.mobileshared.sheetengine.events.APIError
import com.cytefen.mobileshared.sheetengine.events.CollaborationTokenResponse
import com.cytefen.mobileshared.sheetengine.events.CollaborationTokenRetriever
import com.cytefen.mobileshared.sheetengine.exceptions.InvalidDataException

internal class CollaborationTokenRetrieverImpl internal constructor(private val collaborationApiService: CollaborationApiService) : CollaborationTokenRetriever {
    override suspend fun getCollaborationToken(): CollaborationTokenResponse {
        val defaultErrorMessage = "Error fetching collaboration token"
        try {
            val response = collaborationApiService.getSessionToken()
            if (response.isSuccessful) {
                val sessionToken = response.body()
                if (sessionToken != null) {
                    val collaborationToken = sessionToken.collabSessionToken
                    if (collaborationToken != null) {
                        return CollaborationTokenResponse(true, collaborationToken, null)
                    }
                }
                // A successful response with no body or no collabSessionToken throws here, and the
                // catch below turns it into a failure carrying this exception's message.
                throw InvalidDataException("collabSessionToken not found")
            } else {
                val error = APIError(defaultErrorMessage, response.code())
                return CollaborationTokenResponse(false, null, error)
            }
        } catch (e: Exception) {
            val message = e.message
            val error = APIError(message ?: defaultErrorMessage, null)
            return CollaborationTokenResponse(false, null, error)
        }
    }
}
