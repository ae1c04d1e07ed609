/*
 * Declares the Retrofit calls that fetch a published form's definition and post a filled-in
 * submission, both addressed by the form's publish key.
 */
package com.cytefen.android.repositories.forms

import com.cytefen.android.apiclientprovider.dto.FormSubmitResponse
import java.io.IOException
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface FormsApiService {
    /**
     * Returns the raw response body as a string. A null queryString leaves the query parameter out
     * of the request.
     */
    @GET("internal/forms/v2/{publishKey}")
    @Throws(IOException::class)
    suspend fun getFormJson(
        @Path("publishKey") publishKey: String,
        @Query("queryString") queryString: String?
    ): Response<String>

    /**
     * Sends the data body as the part named data, and sends each attachment under its own part
     * name, such as the names from toFormSubmitAttachmentList.
     */
    @Multipart
    @POST("internal/forms/v2/{publishKey}/submit")
    suspend fun submitForm(
        @Path("publishKey") publishKey: String,
        @Part("data") formSubmitData: RequestBody,
        @Part attachments: List<MultipartBody.Part>
    ): Response<FormSubmitResponse>
}
