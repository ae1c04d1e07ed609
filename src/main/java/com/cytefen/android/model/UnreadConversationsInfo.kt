/*
 * Tracks, for one holder, when the user last viewed its discussions and the latest comment time
 * seen. updateTimestamp replaces both timestamps together, while initialLastViewedTimeStamp keeps
 * the value from the constructor. Equality and hashing use the current timestamps and holderId, so
 * an instance's hash changes after an update.
 */
package com.cytefen.android.model

class UnreadConversationsInfo (lastViewedTimestamp: Long, maxLastCommentedAt: Long, holderId: Long) {
    /**
     * Last dateTime the app user viewed the comments/discussions of the holder.
     */
    var lastViewedTimestamp: Long = lastViewedTimestamp
        private set

    /**
     * Max time the client has seen discussions activities regardless of who performed those.
     */
    var maxLastCommentedAt: Long = maxLastCommentedAt
        private set

    /**
     * ID of the holder
     */
    private val holderId: Long = holderId

    /**
     * Set once at construction and never touched by updateTimestamp, so it keeps the value from
     * before any update.
     */
    val initialLastViewedTimeStamp = lastViewedTimestamp

    fun updateTimestamp(modifiedAt: Long, lastViewed: Long) {
        this.maxLastCommentedAt = modifiedAt
        this.lastViewedTimestamp = lastViewed
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is UnreadConversationsInfo) {
            return false
        }
        return lastViewedTimestamp == other.lastViewedTimestamp &&
            maxLastCommentedAt == other.maxLastCommentedAt &&
            holderId == other.holderId
    }

    /**
     * Combines the same three fields that equals compares, so equal instances hash alike.
     */
    override fun hashCode(): Int {
        return (lastViewedTimestamp.hashCode() * 31 + maxLastCommentedAt.hashCode()) * 31 + holderId.hashCode()
    }

    override fun toString(): String {
        return "UnreadConversationsInfo(lastViewedTimestamp=" + lastViewedTimestamp + ", maxLastCommentedAt=" +
            maxLastCommentedAt + ", holderId=" + holderId + ")"
    }

    companion object {
    }
}
