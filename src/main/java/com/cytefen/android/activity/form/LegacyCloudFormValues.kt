package com.cytefen.android.activity.form

import com.cytefen.android.apiclientprovider.dto.FormSubmitResponse
import com.cytefen.android.forms.definition.FormDefinition
import retrofit2.Response

/**
 * Form values that can be sent in one request, as the form controller does when asynchronous
 * submissions are off.
 */
interface LegacyCloudFormValues {
    suspend fun legacySubmissionRequest(publishKey: String, formDefinition: FormDefinition): Response<FormSubmitResponse>
}
