/*
 * Requests status-only notification summaries from the service, passing the current oldest id,
 * possibly null, as startAfterNotificationId.
 */
package com.cytefen.android.repositories.notifications

import retrofit2.Response

private suspend fun fetchNotificationUpdatesResponse(
    service: NotificationsApiService,
    currentOldestNotificationId: Long?
): Response<NotificationsStatusData> {
    return service.fetchSummariesStatusOnly(startAfterNotificationId = currentOldestNotificationId)
}
