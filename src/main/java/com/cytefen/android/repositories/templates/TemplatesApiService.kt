/*
 * Declares a Retrofit suspend call that fetches the public templates, with includeAll set, as a
 * raw response.
 */
package com.cytefen.android.repositories.templates

import retrofit2.Response
import retrofit2.http.GET

interface TemplatesApiService {
    @GET("templates/public?includeAll=true")
    suspend fun getTemplates(): Response<TemplatesData>
}
