package com.cytefen.android.repositories.forms

import android.net.Uri
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Attachment of a form draft; [uri] is stored as a [String].
 */
@Entity(
    tableName = "form_draft_attachments",
    foreignKeys = [
        ForeignKey(
            entity = FormDraftDatabaseItem::class,
            parentColumns = arrayOf("uuid"),
            childColumns = arrayOf("draftUuid"),
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [
        Index("draftUuid"),
    ],
)
/**
 * draftUuid holds the parent draft's uuid, so deleting that draft also deletes these rows.
 * An attachmentIndex of 0 lets Room assign the key.
 */
data class FormDraftAttachmentDatabaseItem(
    @PrimaryKey(autoGenerate = true) var attachmentIndex: Int = 0,
    val draftUuid: String,
    val uri: String,
    val filename: String,
    val mimeType: String?,
    val fileSize: Long?,
) {
    fun toFormAttachment(): FormsRepository.Attachment =
        FormsRepository.Attachment(Uri.parse(uri), filename, mimeType, fileSize)
}
