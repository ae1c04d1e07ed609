package com.cytefen.android.repositories.notifications

import retrofit2.Response

private suspend fun fetchNotificationsResponse(
    service: NotificationsApiService,
    currentOldestNotificationId: Long?
): Response<NotificationsData> {
    // Full summaries; a null id is passed through unchanged as startAfterNotificationId.
    return service.fetchSummaries(startAfterNotificationId = currentOldestNotificationId)
}
