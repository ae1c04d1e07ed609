/*
 * Stores a draft with its attachments, replacing the earlier attachment set, and then emits the
 * saved draft on draftFormSavedFlow.
 */
package com.cytefen.android.repositories.forms

import com.cytefen.android.apiclientprovider.dto.FormDraftValue
import kotlinx.coroutines.delay

internal suspend fun FormsRepositoryImpl.saveFormDraftDataIo(publishKey: String, draftValues: Map<String, FormDraftValue>, attachments: List<FormsRepository.Attachment>) {
    val lastModified = System.currentTimeMillis()
    // An existing draft for this key is copied with the new data and updatedAt, keeping its uuid
    // and createdAt. Otherwise both timestamps get the same time.
    val formDraftDatabaseItem = formsDao.getAllFormDraftWithAttachmentsByPublishKeys(publishKey).firstOrNull()?.formDraftDatabaseItem?.copy(
        updatedAt = lastModified,
        data = draftValues
    ) ?: FormDraftDatabaseItem(publishKey = publishKey, createdAt = lastModified, updatedAt = lastModified, data = draftValues)

    // The draft row is written first, and its uuid then keys the attachment delete and insert.
    formsDao.insertOrUpdateFormDraft(arrayOf(formDraftDatabaseItem))
    // The attachments passed in replace those saved with the draft before.
    formsDao.deleteFormDraftAttachments(formDraftDatabaseItem.uuid)

    val attachmentItems = attachments.map {
        it.toDraftDatabaseItem(formDraftDatabaseItem.uuid)
    }
    formsDao.insertOrUpdateFormDraftAttachments(attachmentItems)
    val sentDraft = FormDraftWithAttachments(formDraftDatabaseItem, attachmentItems).toFormDraftData()
    // Short pause before publishing the saved draft
    delay(500)
    draftFormSavedFlow.emit(sentDraft)
}
