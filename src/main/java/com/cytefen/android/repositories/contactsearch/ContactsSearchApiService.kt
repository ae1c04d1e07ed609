/*
 * Declares the Retrofit suspend endpoints used for contact lookup: an organization search narrowed
 * by a scopes string and a result cap, and a user search scoped to one sheet.
 */
package com.cytefen.android.repositories.contactsearch

import com.cytefen.android.apiclientprovider.dto.ContactSearchData
import com.cytefen.android.apiclientprovider.dto.SharedUserSearchData
import com.cytefen.android.framework.network.ApiResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ContactsSearchApiService {

    @GET("internal/orgsearch")
    suspend fun searchContacts(
        @Query("query") query: String,
        @Query("scopes") scopes: String,
        @Query("maximum") maxResults: Int
    ): Response<ContactSearchData.Results>

    /**
     * The include=profileImage query is fixed in the relative URL, and Retrofit appends the filter
     * parameter after it.
     */
    @GET("internal/atmentions/{sheetId}/contacts?include=profileImage")
    suspend fun searchSheetUsers(
        @Path("sheetId") sheetId: Long,
        @Query("filter") filter: String
    ): Response<ApiResponse<List<SharedUserSearchData>>>
}
