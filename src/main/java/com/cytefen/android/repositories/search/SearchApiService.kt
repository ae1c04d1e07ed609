/*
 * Declares Retrofit suspend endpoints for account-wide and per-sheet search, plus proof lookup.
 * Each returns the raw Response, so callers must check its status and body themselves. The current
 * search pair decodes into SearchData and filters with documentFilters. The deprecated pair
 * decodes into SearchDataLegacy and filters with scopes.
 */
package com.cytefen.android.repositories.search

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface SearchApiService {
    /**
     * Retrofit drops a null modifiedSince from the URL; the query and filter values are appended
     * after the fixed level=2 parameter.
     */
    @GET("search?level=2")
    @Headers("x-smar-mobile: true")
    suspend fun search(
        @Query("query") query: String,
        @Query("documentFilters") documentFilters: String,
        @Query("modifiedSince") modifiedSince: Long?
    ): Response<SearchData>

    @GET("search/sheets/{objectId}?level=2")
    @Headers("x-smar-mobile: true")
    suspend fun searchInSheet(
        @Path("objectId") objectId: Long,
        @Query("query") query: String,
        @Query("documentFilters") documentFilters: String
    ): Response<SearchData>

    @GET("search?numericDates=true&level=2&highlight=true&include=favoriteFlag")
    @Deprecated("to be removed on deprecation of search use only")
    suspend fun searchLegacy(
        @Query("query") query: String,
        @Query("scopes") scopes: String,
        @Query("modifiedSince") modifiedSince: Long?
    ): Response<SearchDataLegacy>

    @GET("search/sheets/{objectId}?numericDates=true&level=2&highlight=true&include=favoriteFlag")
    @Deprecated("to be removed on deprecation of search use only")
    suspend fun searchInSheetLegacy(
        @Path("objectId") objectId: Long,
        @Query("query") query: String,
        @Query("scopes") scopes: String
    ): Response<SearchDataLegacy>

    /**
     * Both IDs are strings here, while the search endpoints take objectId as a Long, and this call
     * sends no x-smar-mobile header.
     */
    @GET("sheets/{sheetId}/proofs/{proofId}")
    suspend fun getProof(
        @Path("sheetId") sheetId: String,
        @Path("proofId") proofId: String
    ): Response<ProofResult>
}
