/*
 * Filters a flow of attachment lists: each collect wraps the caller's collector in
 * AttachmentUpdateFilterCollector and collects the upstream through it, so lists with pending
 * attachments never reach the caller.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.repositories.conversations.CommentAttachment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AttachmentUpdateFilterFlow(private val upstream: Flow<List<CommentAttachment>>) : Flow<List<CommentAttachment>> {

    override suspend fun collect(collector: FlowCollector<List<CommentAttachment>>) {
        val wrappedCollector = AttachmentUpdateFilterCollector(collector)
        upstream.collect(wrappedCollector)
    }
}
