package com.cytefen.android.repositories.conversations

import com.cytefen.android.apiclientprovider.dto.attachments.CommentAttachmentData
import com.cytefen.android.repositories.conversations.db.CommentAttachmentDatabaseItem

/**
 * fileName fills both dataFileName and fileName, and createdAt takes lastSubmittedAt, so the row's
 * creation time is the submission time passed in.
 */
fun CommentAttachmentData.toDatabaseItem(
    uuid: String,
    lastSubmittedAt: Long,
    documentIdForUri: String?,
    personaIdForUri: String?,
) = CommentAttachmentDatabaseItem(
    commentAttachmentUuid = uuid,
    dataUri = this.uri,
    dataFileName = this.fileName,
    fileName = this.fileName,
    mimeType = this.mimeType,
    attachmentType = this.attachmentType,
    createdAt = lastSubmittedAt,
    documentIdForUri = documentIdForUri,
    personaIdForUri = personaIdForUri,
)
