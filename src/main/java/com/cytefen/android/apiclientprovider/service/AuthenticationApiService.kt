/*
 * Declares the Retrofit endpoints that sign in, refresh tokens and revoke a token. Sign-in and
 * refresh post form-encoded data to the same path, differing only in the fields they send.
 */
package com.cytefen.android.apiclientprovider.service

import com.cytefen.android.apiclientprovider.dto.AuthData
import com.cytefen.android.apiclientprovider.dto.AuthParams
import com.cytefen.android.framework.network.SimpleResponse

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface AuthenticationApiService {
    @FormUrlEncoded
    @POST("internal/auth?level=1")
    suspend fun authenticate(
        @Query("loc") locale: String,
        @FieldMap authParams: AuthParams
    ): Response<AuthData>

    /**
     * Shares its path with authenticate but sends explicit fields, while the locale and the
     * migrate flag travel as query parameters.
     */
    @FormUrlEncoded
    @POST("internal/auth?level=1")
    suspend fun refreshTokens(
        @Query("loc") locale: String,
        @Query("m") migrate: Boolean,
        @Field("refresh_token") refreshToken: String,
        @Field("grant_type") grantType: String,
        @Field("c") clientId: String,
        @Field("d") deviceModel: String
    ): Response<AuthData>

    /**
     * Not a suspend call: it returns a Call that the caller must execute or enqueue, passing the
     * full Authorization header value.
     */
    @DELETE("internal/auth")
    fun revokeToken(@Header("Authorization") bearerToken: String):Call<SimpleResponse>

}
