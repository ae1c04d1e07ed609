/*
 * Describes one comment attachment by file name, MIME type, URI and type, all of them required.
 */
package com.cytefen.android.apiclientprovider.dto.attachments

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CommentAttachmentData (
    val fileName: String,
    val mimeType: String,
    val uri: String,
    val attachmentType: String
)
