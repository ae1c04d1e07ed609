/*
 * Fetches the current user's profile from the account service as an unchecked Retrofit Response.
 */
package com.cytefen.android.repositories.accountinfo

import com.cytefen.android.apiclientprovider.dto.ProfileData
import retrofit2.Response

suspend fun fetchInternalMeResponse(service: AccountApiService): Response<ProfileData> {
    return service.getProfile()
}
