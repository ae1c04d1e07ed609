/*
 * A Retrofit service with a single suspend GET that fetches one attachment of a sheet and asks for
 * dates as numbers. It returns the raw Response so the caller can check the status.
 */
package com.cytefen.android.repositories.attachmentmap

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface AttachmentMapApiService {
    @GET("sheets/{sheetId}/attachments/{attachmentId}?numericDates=true")
    suspend fun lookup(
        @Path("sheetId") sheetId: Long,
        @Path("attachmentId") attachmentId: Long
    ): Response<AttachmentMapData>
}
