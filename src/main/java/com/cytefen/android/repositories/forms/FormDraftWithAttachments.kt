/*
 * Pairs a draft row with every attachment row whose draftUuid matches its uuid, and turns them
 * into one FormDraftData.
 */
package com.cytefen.android.repositories.forms

import androidx.room.Embedded
import androidx.room.Relation

class FormDraftWithAttachments(
    @Embedded val formDraftDatabaseItem: FormDraftDatabaseItem,
    @Relation(
        parentColumn = "uuid",
        entityColumn = "draftUuid"
    )
    private val formDraftAttachmentsDatabaseItems: List<FormDraftAttachmentDatabaseItem>
) {
    /**
     * Copies the draft fields in constructor order and converts each attachment with
     * toFormAttachment, keeping the list order.
     */
    fun toFormDraftData() = FormDraftData(
        formDraftDatabaseItem.publishKey,
        formDraftDatabaseItem.createdAt,
        formDraftDatabaseItem.updatedAt,
        formDraftDatabaseItem.data,
        formDraftAttachmentsDatabaseItems.map { it.toFormAttachment() }
    )
}
