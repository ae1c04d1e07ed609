/*
 * Holds one conversation: its id, optional title, comments, comment count, last-comment time and
 * author, and creator; every field but id has a default, so only id is required.
 */
package com.cytefen.android.apiclientprovider.dto.conversations

import com.cytefen.android.apiclientprovider.dto.CommentData
import com.cytefen.android.apiclientprovider.dto.PersonData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConversationResponse(
    val id: Long,
    val title: String? = null,
    val comments: List<CommentData> = emptyList(),
    val commentCount: Int = 0,
    val lastCommentedAt: Long? = null,
    val lastCommentedUser: PersonData? = null,
    val createdBy: PersonData? = null
)
