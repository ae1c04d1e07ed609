/*
 * Stores one attachment of a queued form submission as a Room row, linked to its submission
 * through submissionUuid.
 */
package com.cytefen.android.repositories.forms

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a form_submission row also deletes its attachment rows, and the index on submissionUuid
 * lets lookups by submission avoid a full table scan.
 */
@Entity(
    tableName = "form_attachments",
    foreignKeys =
        [
            ForeignKey(
                entity = FormSubmissionDatabaseItem::class,
                parentColumns = ["uuid"],
                childColumns = ["submissionUuid"],
                onDelete = ForeignKey.CASCADE
            )
        ],
    indices = [Index("submissionUuid")]
)
/**
 * Leaving attachmentIndex at 0 lets Room assign the next id on insert.
 */
data class FormSubmissionAttachmentDatabaseItem(
    @PrimaryKey(autoGenerate = true) var attachmentIndex: Int = 0,
    val submissionUuid: String,
    val uri: String,
    val filename: String,
    val mimeType: String?,
    val filesize: Long?
)
