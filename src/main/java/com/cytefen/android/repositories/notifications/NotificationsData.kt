/*
 * Moshi models for one page of notifications. The JSON array under data maps to notifications,
 * next to moreAvailable. Each Notification requires createdAt, id, notificationStatus,
 * notificationType, triggeredBy and version. message, notificationSubType, subject, tabType, title
 * and details default to null when absent.
 */
package com.cytefen.android.repositories.notifications

import com.cytefen.android.apiclientprovider.RawJson
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import okio.ByteString

@JsonClass(generateAdapter = true)
data class NotificationsData(
    @Json(name = "data") val notifications: List<Notification>,
    val moreAvailable: Boolean
) {
    @JsonClass(generateAdapter = true)
    @Suppress("LongParameterList")
    data class Notification(val createdAt: Long,
                            val id: Long,
                            val message: String? = null,
                            val notificationStatus: NotificationsApiStatus,
                            val notificationSubType: String? = null,
                            val notificationType: String,
                            val subject: String? = null,
                            val tabType: String? = null,
                            val title: String? = null,
                            @RawJson val triggeredBy: ByteString,
                            val version: Int,
                            val details: NotificationDetails? = null)
}
