/*
 * Declares Retrofit suspend reads for solutions: the full list, plus single solutions, collections
 * and folders by string id. Each id is placed in the URL path, and each reply is wrapped in a
 * Response for the caller to check. The includeAll flag on the list call is sent as a true or
 * false query value.
 */
package com.cytefen.android.apiclientprovider.service

import com.cytefen.android.apiclientprovider.dto.solutions.GetAllSolutionsData
import com.cytefen.android.apiclientprovider.dto.solutions.GetCollectionData
import com.cytefen.android.apiclientprovider.dto.solutions.GetFolderData
import com.cytefen.android.apiclientprovider.dto.solutions.GetSolutionData

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface SolutionsApiService {
    @GET("solutions/all")
    suspend fun getAllSolutions(@Query("includeAll") includeAll: Boolean): Response<GetAllSolutionsData>

    @GET("solutions/{solutionId}")
    suspend fun getSolution(@Path("solutionId") id: String): Response<GetSolutionData>

    @GET("solutions/collections/{collectionId}")
    suspend fun getSolutionCollection(@Path("collectionId") id: String): Response<GetCollectionData>

    @GET("solutions/folders/{folderId}")
    suspend fun getSolutionFolder(@Path("folderId") id: String): Response<GetFolderData>
}
