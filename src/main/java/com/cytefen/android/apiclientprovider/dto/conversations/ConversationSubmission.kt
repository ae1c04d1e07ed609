/*
 * Request body carrying a single required comment that has no default.
 */
package com.cytefen.android.apiclientprovider.dto.conversations

import com.cytefen.android.apiclientprovider.dto.CommentData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConversationSubmission(
    val comment: CommentData
)
