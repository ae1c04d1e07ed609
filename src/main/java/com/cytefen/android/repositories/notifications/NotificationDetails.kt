/*
 * Holds an optional template string from a notification's details JSON, parsed by Moshi.
 */
package com.cytefen.android.repositories.notifications

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationDetails(
    val template: String? = null
)
