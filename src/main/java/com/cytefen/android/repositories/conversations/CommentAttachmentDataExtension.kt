package com.cytefen.android.repositories.conversations

import com.cytefen.android.apiclientprovider.dto.attachments.CommentAttachmentData
import com.cytefen.android.repositories.conversations.db.CommentAttachmentDatabaseItem
import java.util.UUID

/**
 * fileName fills both name and filename, and lastUpdatedAt takes lastSubmittedAt; uuid is the
 * comment's, the attachment gets a new one.
 */
fun CommentAttachmentData.toDatabaseItem(
    uuid: String,
    lastSubmittedAt: Long,
    documentIdForUri: String?,
    personaIdForUri: String?,
) = CommentAttachmentDatabaseItem(
    attachmentUuid = UUID.randomUUID().toString(),
    commentUuid = uuid,
    id = 0,
    uri = this.uri,
    name = this.fileName,
    filename = this.fileName,
    mimeType = this.mimeType,
    attachmentType = this.attachmentType,
    attachmentStatus = CommentAttachmentDatabaseItem.AttachmentStatus.PENDING,
    lastUpdatedAt = lastSubmittedAt,
    documentIdForUri = documentIdForUri,
    personaIdForUri = personaIdForUri,
)
