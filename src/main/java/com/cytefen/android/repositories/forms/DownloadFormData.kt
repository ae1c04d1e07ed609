/*
 * Fetches a form's JSON for a publish key through rawApiCall; a null result throws
 * NullPointerException.
 */
package com.cytefen.android.repositories.forms

import com.cytefen.android.framework.network.rawApiCall

internal suspend fun FormsRepositoryImpl.downloadFormData(formsApiService: FormsApiService, publishKey: String, queryParams: String?) =
    rawApiCall { formsApiService.getFormJson(publishKey, queryParams) }!!
