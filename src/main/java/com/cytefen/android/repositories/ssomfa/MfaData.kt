/*
 * Pairs OTP details with a success flag and an optional error code.
 */
package com.cytefen.android.repositories.ssomfa

data class MfaData (
    val otpDetails: MfaOtpDetails,
    val isSuccess: Boolean,
    val errorCode: String?
)
