/*
 * Holds a server error: optional message and refId, required errorCode.
 */
package com.cytefen.android.framework.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorResponse(val message: String?, val errorCode: Int, val refId: String?)
