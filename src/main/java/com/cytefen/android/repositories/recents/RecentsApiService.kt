/*
 * Defines Retrofit endpoints for recent items. Both GET methods hit the same "recents" path, and
 * only getRecents adds the includeAll and include query parameters. putRecent sends PutRecentData
 * as the JSON body, and deleteRecent puts the type and id into the path. Every method suspends and
 * returns the raw Response, so callers must check the status themselves.
 */
package com.cytefen.android.repositories.recents

import com.cytefen.android.framework.network.SimpleResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface RecentsApiService {

  @GET("recents")
  suspend fun legacyGetRecents(): Response<LegacyGetRecentsData>

  @GET("recents")
  suspend fun getRecents(@Query("includeAll") includeAll: Boolean, @Query("include") include: String): Response<GetRecentsData>

  @PUT("recents")
  suspend fun putRecent(@Body data: PutRecentData): Response<SimpleResponse>

  @DELETE("recents/{objectType}/{objectId}")
  suspend fun deleteRecent(@Path("objectType") objectType: String, @Path("objectId") objectId: Long): Response<SimpleResponse>
}
