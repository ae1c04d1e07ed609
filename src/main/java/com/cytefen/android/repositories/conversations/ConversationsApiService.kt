/*
 * Declares the Retrofit endpoints for conversations: last-viewed state per sheet or row, new
 * conversations on a sheet or row, thread replies and attachment uploads. Each call returns a
 * Retrofit Response, so a non-2xx status reaches the caller as a response object to check, not as
 * an exception.
 */
package com.cytefen.android.repositories.conversations

import com.cytefen.android.apiclientprovider.dto.CommentData
import com.cytefen.android.apiclientprovider.dto.attachments.CommentAttachmentResponse
import com.cytefen.android.apiclientprovider.dto.conversations.ConversationResponse
import com.cytefen.android.apiclientprovider.dto.conversations.ConversationSubmission
import com.cytefen.android.framework.network.ApiResponse
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.network.SimpleResponse
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ConversationsApiService {

    /**
     * Sheet-wide variant; the overload below differs only by the rowId path segment.
     */
    @PUT("internal/sheets/{sheetId}/discussions/lastviewed")
    suspend fun updateLastViewedConversationsInfo(
        @Path("sheetId") sheetId: Long,
        @Body lastViewedConversationInfo: RequestBody,
        @Query("responseVersion") responseVersion: Int = 2
    ): Response<SimpleResponse>

    @PUT("internal/sheets/{sheetId}/rows/{rowId}/discussions/lastviewed")
    suspend fun updateLastViewedConversationsInfo(
        @Path("sheetId") sheetId: Long,
        @Path("rowId") rowId: Long,
        @Body lastViewedConversationInfo: RequestBody,
        @Query("responseVersion") responseVersion: Int = 2
    ): Response<SimpleResponse>

    /**
     * By default both anchor types are requested in one comma-separated query value.
     */
    @GET("internal/sheets/{sheetId}/discussions/lastviewed")
    suspend fun getLastViewedConversationsInfo(
        @Path("sheetId") sheetId: Long,
        @Query("requestedAnchorTypes") requestedAnchorTypes: String = "grid,gridRow",
        @Query("responseVersion") responseVersion: Int = 2
    ): Response<LastViewedConversationsResponse>

    /**
     * numericDates=true is part of the path string, so it is sent on every call along with the
     * body.
     */
    @POST("sheets/{sheetId}/rows/{rowId}/discussions?numericDates=true")
    suspend fun addConversationForRow(
        @Path("sheetId") sheetId: Long,
        @Path("rowId") rowId: Long,
        @Body conversationSubmission: ConversationSubmission
    ): Response<ApiResponse<ConversationResponse>>

    @POST("sheets/{sheetId}/discussions?numericDates=true")
    suspend fun addConversation(
        @Path("sheetId") sheetId: Long,
        @Body conversationSubmission: ConversationSubmission
    ): Response<ApiResponse<ConversationResponse>>

    /**
     * Replies within an existing thread; the response body wraps a CommentData.
     */
    @POST("sheets/{sheetId}/discussions/{threadId}/comments?include=profileImage&numericDates=true")
    suspend fun addComment(
        @Path("sheetId") sheetId: Long,
        @Path("threadId") threadId: Long,
        @Body commentData: CommentData
    ): Response<ApiResponse<CommentData>>

    /**
     * The body is an opaque RequestBody, so the caller supplies both the content and the matching
     * Content-Disposition header string.
     */
    @POST("sheets/{sheetId}/comments/{commentId}/attachments")
    @Throws(CallException::class)
    suspend fun submitCommentAttachment(
        @Path("sheetId") sheetId: Long,
        @Path("commentId") commentId: Long,
        @Body attachments: RequestBody,
        @Header("Content-Disposition") contentDisposition: String
    ): Response<CommentAttachmentResponse>
}
