package com.cytefen.android.repositories.ssomfa

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Every endpoint returns Retrofit's Response, so HTTP error statuses don't throw on their own and
 * the error body stays reachable.
 */
interface SsoMfaApiService {

    /**
     * Send MFA OTP (One Time Password) code.
     *
     * @return OTP Details.
     */
    @POST("authentication/otp/send")
    suspend fun sendOtp(): Response<MfaOtpDetails>

    /**
     * Verify MFA OTP code
     *
     * @param otp The OTP code the user entered.
     * @return OTP Details.
     */
    @POST("authentication/otp/verify")
    suspend fun verifyOtp(@Body otp: MfaOtpVerification): Response<MfaOtpDetails>

    /**
     * Get OTP status for the current user.
     * @return OTP Details.
     */
    @GET("authentication/otp/status")
    suspend fun getOtpStatus(): Response<MfaOtpDetails>
}
