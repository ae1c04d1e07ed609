/*
 * Passes an attachment list on to the wrapped collector only when none of its attachments has
 * PENDING status, so lists caught mid-upload are dropped instead of emitted.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.framework.model.AttachmentInfo
import com.cytefen.android.repositories.conversations.CommentAttachment
import kotlinx.coroutines.flow.FlowCollector

class AttachmentUpdateFilterCollector(private val collector: FlowCollector<List<CommentAttachment>>) : FlowCollector<List<CommentAttachment>> {

    override suspend fun emit(value: List<CommentAttachment>) {
        val hasPendingAttachments = value.any { it.attachmentInfo.attachmentStatus == AttachmentInfo.AttachmentStatus.PENDING }

        // An empty list has no pending entries, so it is still forwarded.
        if (!hasPendingAttachments) {
            collector.emit(value)
        }
    }

}
