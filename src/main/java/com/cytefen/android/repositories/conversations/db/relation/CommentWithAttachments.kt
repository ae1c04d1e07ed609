/*
 * Loads a comment row together with every attachment row whose commentUuid equals the comment's
 * uuid column, through Room's @Relation; a comment without attachments gets an empty list.
 */
package com.cytefen.android.repositories.conversations.db.relation

import androidx.room.Embedded
import androidx.room.Relation
import com.cytefen.android.repositories.conversations.db.CommentAttachmentDatabaseItem
import com.cytefen.android.repositories.conversations.db.CommentDatabaseItem

data class CommentWithAttachments(
        @Embedded val commentDatabaseItem: CommentDatabaseItem,
        @Relation(
                parentColumn = "uuid",
                entityColumn = "commentUuid"
        )
        val commentAttachmentDatabaseItems: List<CommentAttachmentDatabaseItem>
)
