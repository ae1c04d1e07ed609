/*
 * Wraps a reply with its version, message and result code, and carries an optional attachment
 * under the JSON key "result".
 */
package com.cytefen.android.apiclientprovider.dto.attachments

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CommentAttachmentResponse (
    var version: Int,
    var message: String,
    var resultCode: Int,
    @Json(name = "result")
    var commentAttachmentResult: CommentAttachmentResult?
)
