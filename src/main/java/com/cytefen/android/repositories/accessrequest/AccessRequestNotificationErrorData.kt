package com.cytefen.android.repositories.accessrequest

import com.squareup.moshi.JsonClass

/**
 * Data class for access request notification error data containing a list of
 * [AccessRequestNotificationErrorDetails].
 */
@JsonClass(generateAdapter = true)
internal data class AccessRequestNotificationErrorData(val reason: String, val message: String, val details:
List<AccessRequestNotificationErrorDetails>)
