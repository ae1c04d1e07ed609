package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

/**
 * Generic that encapsulates the common fields of API responses
 */
@JsonClass(generateAdapter = true)
data class ApiResponse<T>(val message: String?, val resultCode: Int, val result: T?) {
    companion object {
        /**
         * Result code the server returns when the call succeeded.
         */
        const val RESULT_SUCCESS: Int = 0
    }
}
