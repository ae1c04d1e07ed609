/*
 * Queues a form submission. It serialises the recovery info and field data, stores a submission
 * row, then stores attachment rows keyed by that submission's uuid, and finally enqueues a work
 * request for the submission. Both kinds of row are written before the request is enqueued.
 */
package com.cytefen.android.repositories.forms

import com.cytefen.android.apiclientprovider.dto.FormSubmitField
import com.cytefen.android.logger.Logger

internal suspend fun FormsRepositoryImpl.enqueueFormSubmission(
    publishKey: String,
    recoveryInfo: RecoveryInfo,
    data: Map<String, FormSubmitField>,
    attachments: List<FormsRepository.Attachment>
) {
    val recoveryInfoJson = getRecoveryInfoJson(recoveryInfo)
    val formDataJson = getFormsJson(data)
    val epochMilli = getCurrentTime()
    // If an offline form is stored for this publish key, the submission is marked as a draft.
    val currentDraft = formsDao.getOfflineForm(publishKey)

    val formSubmission = FormSubmissionDatabaseItem(
        publishKey = publishKey,
        recoveryInfoJson = recoveryInfoJson,
        formDataJson = formDataJson,
        creationTimestamp = epochMilli,
        isDraft = (currentDraft != null)
    )

    Logger.d("AsyncForms - submission ${formSubmission.uuid} - inserting ${data.size} data fields for form $publishKey")
    formsDao.insertSubmission(formSubmission)

    Logger.d("AsyncForms - submission ${formSubmission.uuid} - inserting ${attachments.size} attachments")
    val formAttachmentDBItems = attachments.map {
        // Each attachment row takes its uuid from the submission object built above.
        it.toSubmissionDatabaseItem(formSubmission.uuid)
    }
    formsDao.insertAttachments(attachments = formAttachmentDBItems)

    Logger.d("AsyncForms - submission ${formSubmission.uuid} - enqueueing worker")
    // This comes last, so the submission and attachment rows already exist when the request is
    // queued.
    enqueueFormSubmissionWorkRequest(formSubmission.publishKey, formSubmission.uuid)

    Logger.d("AsyncForms - submission ${formSubmission.uuid} - enqueueFormSubmission succeeded")
}
