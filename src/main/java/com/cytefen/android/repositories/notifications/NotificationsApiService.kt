/*
 * Declares the Retrofit calls for notifications. Two calls fetch paged lists: full summaries 50 at
 * a time, or status-only rows 1000 at a time. Others fetch one notification at a chosen level,
 * mark unseen items unread through an id, and delete one notification or all through an id. The
 * locale defaults to the device's at call time.
 */
package com.cytefen.android.repositories.notifications

import com.cytefen.android.framework.network.SimpleResponse
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.Locale

interface NotificationsApiService {
    /**
     * A null startAfter is left out of the query, which requests the first page; pass an id to
     * fetch the items after it.
     */
    @GET("notifications?markUnseenAsUnread=false&count=50&level=3&include=profileImage&numericDates=true")
    suspend fun fetchSummaries(@Query("loc") currentLocale: String = Locale.getDefault().toString(),
                               @Query("startAfter") startAfterNotificationId: Long? = null): Response<NotificationsData>

    /**
     * Same paging as fetchSummaries, but the query asks only for statuses and the result parses as
     * NotificationsStatusData.
     */
    @GET("notifications?markUnseenAsUnread=false&count=1000&level=3&include=profileImage&statusesOnly=true&numericDates=true")
    suspend fun fetchSummariesStatusOnly(@Query("loc") currentLocale: String = Locale.getDefault().toString(),
                                         @Query("startAfter") startAfterNotificationId: Long? = null): Response<NotificationsStatusData>

    @GET("notifications/{notificationId}?markAsRead=false&include=profileImage&numericDates=true")
    suspend fun fetchNotification(@Path("notificationId") notificationId: Long,
                                  @Query("level") requestLevel: Int,
                                  @Query("loc") currentLocale: String = Locale.getDefault().toString()): Response<NotificationsData.Notification>

    @PUT("notifications?markUnseenAsUnread=true")
    suspend fun markUnseenAsUnreadThrough(@Query("markThruId") notificationId: Long): Response<SimpleResponse>

    @DELETE("notifications/{notificationId}")
    suspend fun deleteNotification(@Path("notificationId") notificationId: Long): Response<SimpleResponse>

    @DELETE("notifications")
    suspend fun deleteAllNotificationsThrough(@Query("through") notificationId: Long): Response<SimpleResponse>
}
