/*
 * Asks the account service to cancel the given user's account. It returns the Retrofit Response
 * without checking it.
 */
package com.cytefen.android.repositories.accountinfo

import com.cytefen.android.apiclientprovider.dto.AccountCancellationData
import retrofit2.Response

internal suspend fun fetchCancelAccountResponse(service: AccountApiService, userId: Long): Response<AccountCancellationData> {
    return service.cancelAccount(userId)
}
