/*
 * Runs each OTP call on the IO dispatcher and wraps the result in MfaData. A successful body
 * becomes MfaData with true and no error code. A StringErrorCodeCallException is passed to
 * getMfaOtpDataFromResponse, which builds MfaData from the exception's details, with false and the
 * exception's string error code. The three public methods differ only in which service call they
 * make.
 */
package com.cytefen.android.repositories.ssomfa

import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.framework.network.StringErrorCodeCallException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SsoMfaRepositoryImpl(private val apiService: SsoMfaApiService) : SsoMfaRepository {
    override suspend fun sendOtp() = withContext(Dispatchers.IO) {
        try {
            val resp: MfaOtpDetails? = rawApiCall { apiService.sendOtp() }
            when (resp) {
                // A null body throws a plain Exception. The catch below does not match it, so it
                // reaches the caller.
                null -> throw Exception()
                else -> MfaData(resp, true, null)
            }
        } catch (ce: StringErrorCodeCallException) {
            getMfaOtpDataFromResponse(ce)
        }
    }

    override suspend fun verifyOtp(otp: String) = withContext(Dispatchers.IO) {
        try {
            val resp: MfaOtpDetails? = rawApiCall { apiService.verifyOtp(MfaOtpVerification(otp)) }
            when (resp) {
                null -> throw Exception()
                else -> MfaData(resp, true, null)
            }
        } catch (ce: StringErrorCodeCallException) {
            getMfaOtpDataFromResponse(ce)
        }
    }

    override suspend fun getOtpStatus() = withContext(Dispatchers.IO) {
        try {
            val resp: MfaOtpDetails? = rawApiCall { apiService.getOtpStatus() }
            when (resp) {
                null -> throw Exception()
                else -> MfaData(resp, true, null)
            }
        } catch (ce: StringErrorCodeCallException) {
            getMfaOtpDataFromResponse(ce)
        }
    }

    fun getMfaOtpDataFromResponse(ce: StringErrorCodeCallException): MfaData {
        // Without details there is nothing to parse, so the original exception is rethrown. The
        // same happens below if parsing yields null.
        val errorBody: String = ce.details ?: throw ce
        val mfaOtpDetails = newMoshi().adapter(MfaOtpDetails::class.java).fromJson(errorBody)
        if (mfaOtpDetails != null) {
            return MfaData(mfaOtpDetails, false, ce.cytefenStringErrorCode)
        }
        throw ce
    }
}
