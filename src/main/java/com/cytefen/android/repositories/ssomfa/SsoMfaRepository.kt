/*
 * Contract for sending an OTP, verifying it and checking its status, each returning MfaData.
 */
package com.cytefen.android.repositories.ssomfa

interface SsoMfaRepository {
    suspend fun sendOtp(): MfaData
    suspend fun verifyOtp(otp: String): MfaData
    suspend fun getOtpStatus(): MfaData
}
