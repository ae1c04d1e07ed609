package com.cytefen.android.repositories.conversations.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import com.cytefen.android.framework.model.AttachmentInfo

/**
 * Deleting a comment deletes its attachments. Changing a comment's uuid rewrites comment_uuid
 * here. Each comment_uuid must reference an existing comments.uuid.
 */
@Entity(
    tableName = "comment_attachments",
    foreignKeys = [
        ForeignKey(
            entity = CommentDatabaseItem::class,
            parentColumns = ["uuid"],
            childColumns = ["comment_uuid"],
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE
        )
    ]
)
/**
 * commentId holds the parent comment's uuid, not its comment_id.
 */
data class CommentAttachmentDatabaseItem(
    @PrimaryKey(autoGenerate = true)
    val id: Long,
    val size: Long,
    val name: String,
    val uri: String,
    val mimeType: String,

    @ColumnInfo(name = "comment_uuid")
    val commentId: String,
    val attachmentType: String,

    @ColumnInfo(name = "attachment_status")
    val attachmentStatus: AttachmentStatus,

    @ColumnInfo(name = "last_updated_at_timestamp")
    val lastUpdatedTimestamp: Long?,

    @ColumnInfo(name = "attachment_uuid", index = true)
    val attachmentUuid: String
) {
    /**
     * Stored by constant name, so renaming a constant breaks rows already saved.
     */
    enum class AttachmentStatus { PENDING, IN_PROGRESS, SUCCESS, FAILED }

    /**
     * id 0 lets autoGenerate assign the key. The timestamp starts at creation, which ages the row
     * for getObsoleteAttachments until updateStatus refreshes it.
     */
    constructor(
        size: Long,
        name: String,
        uri: String,
        mimeType: String,
        commentUuid: String,
        attachmentType: String,
        attachmentUuid: String,
        attachmentStatus: AttachmentStatus
    ) : this(
        0,
        size,
        name,
        uri,
        mimeType,
        commentUuid,
        attachmentType,
        attachmentStatus,
        System.currentTimeMillis(),
        attachmentUuid
    )
}

/**
 * The entity has no sheet id, so the caller supplies one for every item.
 */
fun List<CommentAttachmentDatabaseItem>.toAttachmentInfoList(sheetId: Long): List<AttachmentInfo> {
    return this.map {
        it.toAttachmentInfo(sheetId)
    }
}

fun CommentAttachmentDatabaseItem.toAttachmentInfo(
    sheetId: Long
): AttachmentInfo {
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
 * Exhaustive when, so a new constant must be mapped here or compilation fails.
 */
fun CommentAttachmentDatabaseItem.AttachmentStatus.toAttachmentStatus() = when (this) {
    CommentAttachmentDatabaseItem.AttachmentStatus.PENDING -> AttachmentInfo.AttachmentStatus.PENDING
    CommentAttachmentDatabaseItem.AttachmentStatus.IN_PROGRESS -> AttachmentInfo.AttachmentStatus.IN_PROGRESS
    CommentAttachmentDatabaseItem.AttachmentStatus.SUCCESS -> AttachmentInfo.AttachmentStatus.SUCCESS
    CommentAttachmentDatabaseItem.AttachmentStatus.FAILED -> AttachmentInfo.AttachmentStatus.FAILED
}
