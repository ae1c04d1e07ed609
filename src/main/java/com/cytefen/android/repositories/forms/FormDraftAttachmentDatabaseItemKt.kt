/*
 * Maps a repository attachment to a draft attachment row for draftUuid, leaving attachmentIndex at
 * 0 so Room generates its key.
 */
@file:JvmName("FormDraftAttachmentDatabaseItemKt")

package com.cytefen.android.repositories.forms

fun FormsRepository.Attachment.toDraftDatabaseItem(draftUuid: String): FormDraftAttachmentDatabaseItem =
    FormDraftAttachmentDatabaseItem(
        draftUuid = draftUuid,
        uri = uri.toString(),
        filename = name,
        mimeType = mimeType,
        fileSize = fileSize,
    )
