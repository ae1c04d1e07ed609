/*
 * Holds an API reply: optional message, required result code, typed result.
 */
package com.cytefen.android.framework.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiResponse<T>(val message: String?, val resultCode: Int, val result: T?) {
    companion object
}
