/*
 * Holds the OTP counters, timestamp lists, status and interval limits for one MFA challenge; the
 * annotation makes Moshi pair it with MfaOtpDetailsJsonAdapter, which requires every field.
 */
package com.cytefen.android.repositories.ssomfa

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MfaOtpDetails(
    val failedAttemptsCount: Int,
    val failedAttemptsTimestamps: List<Long>,
    val otpSentCount: Int,
    val otpSentTimestamps: List<Long>,
    val otpUsedCount: Int,
    val otpUsedTimestamps: List<Long>,
    val status: String,
    val resendInterval: Long,
    val lockoutInterval: Long,
    val maxFailedAttempts: Int,
    val attemptsRemaining: Int
)
