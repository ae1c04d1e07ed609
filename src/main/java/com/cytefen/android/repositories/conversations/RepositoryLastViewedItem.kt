/*
 * Records when one holder, identified by its id and type, was last viewed.
 */
package com.cytefen.android.repositories.conversations

data class RepositoryLastViewedItem(
        val holderId: Long,
        val holderType: ConversationsHolderType,
        val lastViewedTimestamp: Long)
