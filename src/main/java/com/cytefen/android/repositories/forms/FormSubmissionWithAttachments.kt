/*
 * Holds a submission row together with the attachment rows whose submissionUuid matches its uuid,
 * loaded as a single Room relation result.
 */
package com.cytefen.android.repositories.forms

import androidx.room.Embedded
import androidx.room.Relation

data class FormSubmissionWithAttachments(
    @Embedded val submission: FormSubmissionDatabaseItem,
    @Relation(
        parentColumn = "uuid",
        entityColumn = "submissionUuid"
    )
    val attachments: List<FormSubmissionAttachmentDatabaseItem>
)
