/*
 * Reports whether any unsubmitted comment attachments, pending form submissions or form drafts
 * exist. It offers a suspend check and a blocking wrapper for callers outside coroutines.
 */
package com.cytefen.android.domain.home

import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepository
import com.cytefen.android.repositories.forms.FormsRepository

import kotlinx.coroutines.runBlocking

/**
 * This use case is to report if any form submissions, form drafts or comment attachments are pending
 */
class HasPendingItemsUseCase(val formsRepository: FormsRepository, val commentAttachmentRepository: AsyncCommentAttachmentRepository) {

    /**
     * All three counts are queried in turn, even after one is already positive; any count above
     * zero makes the result true.
     */
    suspend operator fun invoke(): Boolean {
        val commentAttachmentsPending = commentAttachmentRepository.getUnsubmittedAttachmentCount() > 0
        val formPending = formsRepository.getPendingSubmissionCount() > 0
        val formDraftPending = formsRepository.getFormDraftCount() > 0
        return commentAttachmentsPending || formPending || formDraftPending
    }

    fun blockingHasPendingItems(): Boolean {
        // runBlocking holds the calling thread until all three counts have returned.
        return runBlocking { invoke() }
    }
}
