/*
 * Sends a form submission. The JSON text becomes a request body and the stored attachments are
 * converted using the app context, then both go to the service with the publish key.
 */
package com.cytefen.android.repositories.forms

import com.cytefen.android.apiclientprovider.dto.FormSubmitResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

suspend fun FormsRepositoryImpl.submitFormRequest(
    service: FormsApiService,
    publishKey: String,
    submissionDataWithIdempotencyKey: String,
    sortedAttachments: List<FormSubmissionAttachmentDatabaseItem>
): Response<FormSubmitResponse> {
    val requestBody =
        submissionDataWithIdempotencyKey.toRequestBody("application/json".toMediaType())
    val attachmentsBody = sortedAttachments.toFormSubmitAttachmentList(applicationContext)
    return service.submitForm(publishKey, requestBody, attachmentsBody)
}
