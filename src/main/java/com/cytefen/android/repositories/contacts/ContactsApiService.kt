/*
 * Retrofit call that fetches one page of up to 500 contacts as ContactsData.
 */
package com.cytefen.android.repositories.contacts

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ContactsApiService {
    @GET("contacts?pageSize=500")
    suspend fun getContacts(@Query("page") pageNumber: Int?): Response<ContactsData>
}
