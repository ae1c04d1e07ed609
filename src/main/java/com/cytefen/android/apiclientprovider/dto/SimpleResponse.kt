package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

/**
 * Generic response carrying a message and a result code
 *
 * Some api endpoints may return this format to indicate success or failure
 */
@JsonClass(generateAdapter = true)
data class SimpleResponse(val message: String?, val resultCode: Int) {
    /**
     * True only when resultCode equals ApiResponse.RESULT_SUCCESS, which is 0.
     */
    fun isSuccesstul() :Boolean = resultCode == ApiResponse.RESULT_SUCCESS
}
