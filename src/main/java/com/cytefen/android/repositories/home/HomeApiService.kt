/*
 * Declares the home screen's REST calls for Retrofit, which builds the implementation at runtime.
 * Each method is a suspend call that returns Response, so a non-2xx status arrives as a Response
 * to inspect, not as an exception. Path values fill the braces in the route, Query values are
 * added as URL parameters, and Body objects are written by the configured converter.
 */
package com.cytefen.android.repositories.home

import com.cytefen.android.framework.network.ApiResponse
import com.cytefen.android.framework.network.SimpleResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

@Suppress("TooManyFunctions")
interface HomeApiService {
    /**
     * The fixed query string in the route is sent on every call, next to any Query parameters.
     */
    @GET("home?numericDates=true&include=notifications")
    suspend fun getHome(): Response<HomeData>

    /**
     * The body is decoded into GetWorkspaceData: one page of entries together with its paging
     * counts.
     */
    @GET("workspaces")
    suspend fun getWorkspaces(@Query("includeAll") includeAll: Boolean): Response<GetWorkspaceData>

    /**
     * loadAll and includeAll are non-null Booleans, so both are always sent, as true or false.
     */
    @GET("workspaces/{workspaceId}")
    suspend fun getWorkspace(@Path("workspaceId") workspaceId: Long,
                             @Query("loadAll") loadAll: Boolean,
                             @Query("includeAll") includeAll: Boolean): Response<HomeData.Workspace>

    @GET("folders/personal")
    suspend fun getPersonalFolder(): Response<HomeData.Folder>

    @GET("folders/{folderId}")
    suspend fun getFolder(@Path("folderId") folderId: Long): Response<HomeData.Folder>

    /**
     * itemType goes into the path exactly as given, so it must be a value this route accepts.
     */
    @GET("navigation/{itemType}/{itemId}")
    suspend fun getHomeNavigationPath(@Path("itemType") itemType: String, @Path("itemId") itemId: Long): Response<HomeNavigationData>

    @POST("favorites")
    suspend fun favoriteItem(@Body item: HomeDoFavoriteItemData): Response<ApiResponse<HomeDoFavoriteItemData>>

    /**
     * Unlike favoriteItem, this call takes the type and id in the path and returns a
     * SimpleResponse instead of echoing the item.
     */
    @DELETE("favorites/{objectType}/{objectId}")
    suspend fun unfavoriteItem(@Path("objectType") objectType: String, @Path("objectId") objectId: Long): Response<SimpleResponse>

    @GET("favorites")
    suspend fun getFavorites(
            @Query("includeAll") includeAll: Boolean,
            @Query("include") include: String
    ): Response<GetFavoritesData>

    @POST("workspaces")
    suspend fun createWorkspace(@Body data: HomeCreateWorkspaces): Response<ApiResponse<WorkspaceData>>

    /* Sheet */
    @DELETE("sheets/{objectId}")
    suspend fun deleteSheet(@Path("objectId") objectId: Long): Response<SimpleResponse>

    @PUT("sheets/{objectId}?numericDates=true")
    suspend fun renameSheet(@Path("objectId") objectId: Long, @Body item: HomeRenameData): Response<ApiResponse<HomeData.Sheet>>

    /**
     * The three duplicate calls share one body type and differ only in the target: a folder, a
     * workspace, or no container in the path.
     */
    @POST("folders/{folderId}/sheets")
    suspend fun duplicateSheetToFolder(
        @Path("folderId") folderId: Long,
        @Query("include") include: String,
        @Body data: HomeDuplicateSheetData
    ): Response<ApiResponse<HomeData.Sheet>>

    @POST("workspaces/{workspaceId}/sheets")
    suspend fun duplicateSheetToWorkspace(
        @Path("workspaceId") workspaceId: Long,
        @Query("include") include: String,
        @Body data: HomeDuplicateSheetData
    ): Response<ApiResponse<HomeData.Sheet>>

    @POST("sheets")
    suspend fun duplicateSheet(
        @Query("include") include: String,
        @Body data: HomeDuplicateSheetData
    ): Response<ApiResponse<HomeData.Sheet>>

    /* Dashboard */
    @DELETE("sights/{objectId}")
    suspend fun deleteDashboard(@Path("objectId") objectId: Long): Response<SimpleResponse>

    @PUT("sights/{objectId}?numericDates=true")
    suspend fun renameDashboard(@Path("objectId") objectId: Long, @Body item: HomeRenameData): Response<ApiResponse<HomeData.Sight>>

    @POST("internal/template_sets")
    suspend fun createSheetSet(@Body data: HomeCreateTemplateSetData): Response<ApiResponse<HomeData.Folder>>

    /**
     * The reply's payload is a plain String wrapped in ApiResponse.
     */
    @POST("internal/emailQuickAccessForDesktop")
    suspend fun requestQuickAccessEmail(@Body data: HomeRequestEmailData): Response<ApiResponse<String>>

}
