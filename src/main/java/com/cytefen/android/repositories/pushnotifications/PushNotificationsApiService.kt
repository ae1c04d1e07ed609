/*
 * Declares the Retrofit endpoints behind notification replies: posting a discussion comment,
 * marking a notification read, and updating last-viewed discussion info for a sheet or a row. Each
 * call is a suspend function returning a Retrofit Response, so non-2xx statuses arrive in the
 * Response rather than as exceptions.
 */
package com.cytefen.android.repositories.pushnotifications

import com.cytefen.android.apiclientprovider.dto.CommentData
import com.cytefen.android.framework.network.ApiResponse
import com.cytefen.android.framework.network.SimpleResponse

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface PushNotificationsApiService {

    /**
     * The fixed query parameters written into the path are sent on every call along with the
     * substituted sheet and thread ids.
     */
    @POST("sheets/{sheetId}/discussions/{threadId}/comments?include=profileImage&numericDates=true")
    suspend fun addReplyFromPushNotification(
        @Path("sheetId") sheetId: Long,
        @Path("threadId") threadId: Long,
        @Body commentData: CommentData
    ): Response<ApiResponse<CommentData>>

    @GET("notifications/{notificationId}/?markAsRead=true&numericDates=true")
    suspend fun markNotificationAsRead(@Path("notificationId") notificationId: Long): Response<Any>

    @PUT("internal/sheets/{sheetId}/discussions/lastviewed")
    suspend fun updateLastViewedConversationsInfo(
        @Path("sheetId") sheetId: Long,
        @Body lastViewedConversationInfo: RequestBody,
        @Query("responseVersion") responseVersion: Int = 2,
    ): Response<SimpleResponse>

    /**
     * This overload targets a single row, while the one above targets the whole sheet, and both
     * send responseVersion 2 unless a caller overrides it.
     */
    @PUT("internal/sheets/{sheetId}/rows/{rowId}/discussions/lastviewed")
    suspend fun updateLastViewedConversationsInfo(
        @Path("sheetId") sheetId: Long,
        @Path("rowId") rowId: Long,
        @Body lastViewedConversationInfo: RequestBody,
        @Query("responseVersion") responseVersion: Int = 2,
    ): Response<SimpleResponse>
}
