/*
 * Declares the notification store used by the app: blocking and suspending lookups, deletes,
 * downloads, staleness marking, and flows of all items, request items, the unseen count and
 * service availability. Callers receive NotificationItem values, which carry an unread flag and
 * optional details.
 */
package com.cytefen.android.repositories.notifications

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface NotificationsRepository {
    fun blockingLookup(notificationId: Long): NotificationItem?
    fun blockingRefreshNotifications()
    suspend fun delete(notificationId: Long)
    suspend fun deleteAllAsync()
    suspend fun deleteAsync(notificationId: Long)
    suspend fun deleteThrough(throughId: Long)
    suspend fun downloadNewNotifications()
    suspend fun downloadNotification(notificationId: Long): NotificationItem?
    fun getAllNotificationsFlow(): Flow<List<NotificationItem>>
    /**
     * The value is a nullable Boolean, so collectors must handle null as a third state besides
     * true and false.
     */
    fun getNotificationServiceAvailableFlow(): StateFlow<Boolean?>
    fun getRequestsNotificationsFlow(): Flow<List<NotificationItem>>
    fun getUnseenNotificationCountFlow(): Flow<Int>
    /**
     * Callers must treat a null result separately from true and false.
     */
    suspend fun isStale(): Boolean?
    suspend fun lookup(notificationId: Long): NotificationItem?
    suspend fun markAsReadLocal(notificationId: Long)
    fun markAsStale()
    suspend fun markUnseenAsUnread()
    suspend fun refreshNotifications()

    /**
     * Has the same display fields as the stored row, but exposes unread and details instead of
     * status and pendingDeletion.
     */
    public data class NotificationItem(
        val createdAt: Long,
        val id: Long,
        val message: String?,
        val subject: String?,
        val subtype: String?,
        val tabType: String,
        val title: String?,
        val triggeredByDisplayName: String,
        val triggeredByImageId: String?,
        val triggeredByJson: String?,
        val type: String,
        val unread: Boolean,
        val details: NotificationDetails?,
    )

    /**
     * Both this object and its template may be null, so callers need two null checks.
     */
    public data class NotificationDetails(
        val template: String?,
    )
}
