/*
 * Declares one Retrofit suspend call that posts without a body to obtain a collaboration session
 * token.
 */
package com.cytefen.android.apiclientprovider.service

import com.cytefen.android.apiclientprovider.dto.CollabSessionToken

import retrofit2.Response
import retrofit2.http.POST

interface CollaborationApiService {
    @POST("collab/session-token")
    suspend fun getSessionToken(): Response<CollabSessionToken>
}
