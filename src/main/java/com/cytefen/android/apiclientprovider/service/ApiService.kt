/*
 * Declares Retrofit suspend calls that accept or mark the welcome screen, submit forms as
 * multipart, add discussion comments, read a row and a grid's filtered and sorted row structure,
 * and request a license. Each returns a Retrofit Response, so HTTP error codes come back as values
 * to inspect rather than as exceptions. Calls share no state, and defaults on query, header and
 * body parameters let callers pass only ids.
 */
package com.cytefen.android.apiclientprovider.service

import com.cytefen.android.apiclientprovider.dto.CommentData
import com.cytefen.android.apiclientprovider.dto.FormSubmitField
import com.cytefen.android.apiclientprovider.dto.FormSubmitResponse
import com.cytefen.android.apiclientprovider.dto.RequestLicenseData
import com.cytefen.android.framework.network.ApiResponse
import com.cytefen.android.framework.network.SimpleResponse

import java.util.UUID

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    @PUT("internal/cws/licenseacceptance")
    suspend fun acceptWelcomeScreen(): Response<SimpleResponse>

    /**
     * The map goes out as one part named data, serialized by the converter; each attachment
     * becomes its own part. JvmSuppressWildcards keeps the map's value type exact so Retrofit can
     * pick a converter.
     */
    @Multipart
    @POST("internal/forms/v2/{publishKey}/submit")
    suspend fun submitFormLegacy(
        @Path("publishKey") publishKey: String,
        @Part("data") formSubmitData: Map<String, @JvmSuppressWildcards FormSubmitField>,
        @Part attachments: List<MultipartBody.Part>
    ): Response<FormSubmitResponse>

    @PUT("internal/cws/lastseen")
    suspend fun setWelcomeScreenSeen(): Response<SimpleResponse>

    @POST("sheets/{sheetId}/discussions/{threadId}/comments?include=profileImage&numericDates=true")
    suspend fun addComment(
        @Path("sheetId") sheetId: Long,
        @Path("threadId") threadId: Long,
        @Body commentData: CommentData
    ): Response<ApiResponse<CommentData>>

    /**
     * Default query values ask for numeric dates, level 2, format and objectValue, and exclude
     * value and displayValue, so callers normally pass only the two ids. The reply is kept as an
     * untyped map.
     */
    @GET("sheets/{sheetId}/rows/{rowId}")
    suspend fun getRow(
        @Path("sheetId") sheetId: Long,
        @Path("rowId") rowId: Long,
        @Query("numericDates") numericDates: String = "true",
        @Query("level") level: String = "2",
        @Query("include") include: String = "format,objectValue",
        @Query("exclude") exclude: String = "nonexistentCells,value,displayValue",
        @Query("sheetIncludeLevel") sheetIncludeLevel: String = "1"
    ): Response<Map<String, Any>>

    /**
     * Unless the caller supplies them, each call gets a fresh random UUID as its trace header and
     * a fixed JSON body holding a filter formula and an empty sorting object.
     */
    @POST("grids/{gridId}/filteredAndSortedRowStructure")
    suspend fun getRowStructure(
        @Path("gridId") gridId: Long,
        @Header("x-smar-trace-id") traceId:String = UUID.randomUUID().toString(),
        @Body formulaAndSortingString: RequestBody = "{\"filter\":{\"formula\":\"\"},\"sorting\":{}}".toRequestBody("application/json".toMediaType()),
    ): Response<Map<String, Any>>

    @PUT("internal/serviceLicenseRequest")
    suspend fun requestLicense(@Body requestLicenseData: RequestLicenseData): Response<SimpleResponse>
}
