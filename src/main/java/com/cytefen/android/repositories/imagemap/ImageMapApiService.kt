/*
 * Declares a Retrofit endpoint that POSTs a list of image queries as the JSON body to imageurls
 * and returns the parsed ImageMapData response.
 */
package com.cytefen.android.repositories.imagemap

import com.cytefen.android.apiclientprovider.dto.image.ImageMapData
import com.squareup.moshi.JsonClass
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ImageMapApiService {
    @JsonClass(generateAdapter = true)
    data class Query(
        val imageId: String,
        val height: Int?,
        val width: Int?
    )

    @POST("imageurls")
    suspend fun lookup(@Body queries: List<Query>): Response<ImageMapData>
}
