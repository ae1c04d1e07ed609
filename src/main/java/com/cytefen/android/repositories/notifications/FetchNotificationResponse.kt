/*
 * Requests one notification by id from the service, passing the repository's
 * fetchNotificationApiLevel as its second argument.
 */
package com.cytefen.android.repositories.notifications

import retrofit2.Response

private suspend fun fetchNotificationResponse(
    service: NotificationsApiService,
    notificationId: Long,
    impl: NotificationsRepositoryImpl
): Response<NotificationsData.Notification> {
    val level = impl.fetchNotificationApiLevel
    return service.fetchNotification(notificationId, level)
}
