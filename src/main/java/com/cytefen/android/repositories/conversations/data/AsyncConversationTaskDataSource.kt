/*
 * Declares the single operation for scheduling cleanup of comments and their attachments.
 */
package com.cytefen.android.repositories.conversations.data

interface AsyncConversationTaskDataSource {
    fun enqueueAttachmentAndCommentCleanUpTask()
}
