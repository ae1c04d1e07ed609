package com.cytefen.android.repositories.accessrequest

import com.squareup.moshi.JsonClass

/**
 * The error details of an access request notification: the server's error code.
 */
@JsonClass(generateAdapter = true)
data class AccessRequestNotificationErrorDetails(
    val code: String
)
