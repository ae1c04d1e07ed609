/*
 * Room entity for comment attachments, tied to a parent comment row by commentUuid, plus mappers
 * that turn rows into AttachmentInfo for a given sheet.
 */
package com.cytefen.android.repositories.conversations.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import com.cytefen.android.framework.model.AttachmentInfo

/**
 * CASCADE: deleting the parent comment row with the matching uuid also deletes its attachment
 * rows.
 */
@Entity(
    tableName = "async_comment_attachments",
    foreignKeys = [
        ForeignKey(
            entity = CommentDatabaseItem::class,
            parentColumns = ["uuid"],
            childColumns = ["commentUuid"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class CommentAttachmentDatabaseItem(
    @PrimaryKey
    val attachmentUuid: String,
    val commentUuid: String,
    val id: Long,
    val uri: String,
    val name: String,
    val filename: String,
    val mimeType: String,
    val attachmentType: String,
    val attachmentStatus: AttachmentStatus,
    val lastUpdatedAt: Long,
    val documentIdForUri: String?,
    val personaIdForUri: String?
) {
    enum class AttachmentStatus { PENDING, IN_PROGRESS, SUCCESS, FAILED }
}

/**
 * Every item gets the same caller-supplied sheetId, since rows store none; an empty list maps to
 * an empty list.
 */
fun List<CommentAttachmentDatabaseItem>.toAttachmentInfoList(sheetId: Long): List<AttachmentInfo> {
    return this.map {
        it.toAttachmentInfo(sheetId)
    }
}

fun CommentAttachmentDatabaseItem.toAttachmentInfo(
    sheetId: Long
): AttachmentInfo {
    // Uses name, not filename; attachmentUuid, commentUuid, lastUpdatedAt and the two ForUri
    // fields are dropped.
    return AttachmentInfo(
        attachmentId = this.id,
        sheetId = sheetId,
        name = this.name,
        type = this.attachmentType,
        mimeType = this.mimeType,
        uri = this.uri,
        attachmentStatus = this.attachmentStatus.toAttachmentStatus()
    )
}

/**
 * The when is exhaustive, so adding a status to the database enum fails to compile until it is
 * mapped here.
 */
fun CommentAttachmentDatabaseItem.AttachmentStatus.toAttachmentStatus() = when (this) {
    CommentAttachmentDatabaseItem.AttachmentStatus.PENDING -> AttachmentInfo.AttachmentStatus.PENDING
    CommentAttachmentDatabaseItem.AttachmentStatus.IN_PROGRESS -> AttachmentInfo.AttachmentStatus.IN_PROGRESS
    CommentAttachmentDatabaseItem.AttachmentStatus.SUCCESS -> AttachmentInfo.AttachmentStatus.SUCCESS
    CommentAttachmentDatabaseItem.AttachmentStatus.FAILED -> AttachmentInfo.AttachmentStatus.FAILED
}
