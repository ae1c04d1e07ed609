/*
 * Pairs one attachment row with its parent comment row as embedded columns, so a Room query
 * joining both tables can fill this single result object.
 */
package com.cytefen.android.repositories.conversations.db.relation

import androidx.room.Embedded
import com.cytefen.android.repositories.conversations.db.CommentAttachmentDatabaseItem
import com.cytefen.android.repositories.conversations.db.CommentDatabaseItem

data class AttachmentWithComment(
        @Embedded val commentAttachmentDatabaseItem: CommentAttachmentDatabaseItem,
        @Embedded val commentDatabaseItem: CommentDatabaseItem
)
