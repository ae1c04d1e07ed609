/*
 * Moshi model of a status-only notifications response: the JSON "data" array holds each
 * notification's id and API status, plus a moreAvailable flag.
 */
package com.cytefen.android.repositories.notifications

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationsStatusData(
        @Json(name = "data") val notifications: List<Notification>,
        val moreAvailable: Boolean
) {
    /**
     * Model of a single notification.
     */
    @JsonClass(generateAdapter = true)
    data class Notification(
            val id: Long,
            val notificationStatus: NotificationsApiStatus,
    )
}
