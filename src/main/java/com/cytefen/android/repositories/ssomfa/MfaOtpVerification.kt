/*
 * Request body that carries the OTP code to be verified.
 */
package com.cytefen.android.repositories.ssomfa

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MfaOtpVerification(val otp: String)
