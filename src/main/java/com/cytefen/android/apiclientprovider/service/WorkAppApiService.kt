/*
 * Declares Retrofit suspend calls for apps: listing and paging portfolio projects, fetching action
 * view configurations and app manifests, requesting access and performing row actions. The first
 * page of projects comes from getPortfolioProjects, and further pages come from
 * getNextPortfolioProjects with a nextToken string. Action view and action calls carry a context
 * token in the x-smar-as-ctxt header, and PerformActionBody is the request body for actions.
 */
package com.cytefen.android.apiclientprovider.service

import com.cytefen.android.apiclientprovider.dto.PortfolioProjectsData
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.network.SimpleResponse
import com.squareup.moshi.JsonClass

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface WorkAppApiService {
    /**
     * A null pageSize drops that query parameter, because Retrofit omits null query values.
     */
    @GET("api/portfolios/{id}/projects")
    suspend fun getPortfolioProjects(
        @Path("id") appId: String,
        @Query("pageSize") pageSize: Int?,
        @Query("sortBy") sortBy: String,
        @Query("sortOrder") sortOrder: String
    ): Response<PortfolioProjectsData.PortfolioProjects>

    @GET("api/actionviews/{id}")
    suspend fun getListActionViewConfiguration(
        @Path("id") directId: String,
        @Header("x-smar-as-ctxt") workAppToken: String,
        @Query("preview") isPreviewApp: Boolean,
    ): Response<WorkAppData.ListActionViewConfiguration>

    @GET("api/portfolios/{id}/projects")
    suspend fun getNextPortfolioProjects(
        @Path("id") appId: String,
        @Query("nextToken") nextToken: String
    ): Response<PortfolioProjectsData.PortfolioProjects>

    @GET("api/as/apps/me")
    suspend fun getApps(): Response<List<WorkAppData.App>>

    /**
     * Preview and published manifests share the same path shape and the same level default of 1,
     * differing only in the preview segment.
     */
    @GET("api/as/apps/preview/{id}")
    suspend fun getPreviewManifest(@Path("id") manifestId: String, @Query("level") level: Int = 1): Response<WorkAppData.Manifest>

    @GET("api/as/apps/{id}")
    suspend fun getManifest(@Path("id") manifestId: String, @Query("level") level: Int = 1): Response<WorkAppData.Manifest>

    @POST("api/as/apps/{id}/access")
    suspend fun requestAppAccess(@Path("id") appId: String): Response<SimpleResponse>

    /**
     * The default body serializes to {"actionInputs":[]}. The reply is parsed loosely as Any.
     */
    @POST("api/actionviews/{actionViewId}/rows/{rowId}/actions/{actionId}")
    suspend fun performAction(
        @Path("actionViewId") actionViewId: String,
        @Path("rowId") rowId: Long,
        @Path("actionId") actionId: String?,
        @Header("x-smar-as-ctxt") workAppToken: String,
        @Body performActionBody: PerformActionBody = PerformActionBody()
    ): Response<Any>

    /**
     * Serialized by WorkAppApiService_PerformActionBodyJsonAdapter. Because the field is an Array,
     * this data class's equals and hashCode compare the array by identity, not by content.
     */
    @JsonClass(generateAdapter = true)
    data class PerformActionBody(
        val actionInputs: Array<String> = emptyArray()
    )
}
