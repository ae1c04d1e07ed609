/*
 * Carries an error body with a required integer errorCode and an optional message and refId.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorResponse(
    val message: String?,
    val errorCode: Int,
    val refId: String?
)
