package com.cytefen.android.repositories.conversations.data

/**
 * Union class type for indicating asynchronous or up-synced comment attachments
 */
sealed class UploadCommentAttachment(val attachmentUuids: List<String>) {
    /**
     * Each uuid is uploaded as its own independent unique work.
     */
    data class Async(val uuids: List<String>) : UploadCommentAttachment(uuids)

    /**
     * Uuids are uploaded as one sequential chain that carries this token.
     */
    data class WorkAppSync(val uuids: List<String>, val workAppsContextToken: String) :
            UploadCommentAttachment(uuids)
}
