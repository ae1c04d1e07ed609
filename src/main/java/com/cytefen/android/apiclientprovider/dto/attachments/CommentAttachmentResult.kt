/*
 * Holds one attachment record; attachmentSubType, url and urlExpiresInMillis may be null, and
 * every other field is required.
 */
package com.cytefen.android.apiclientprovider.dto.attachments

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CommentAttachmentResult (
    var id: Long,
    var attachmentType: String,
    var attachmentSubType: String?,
    var mimeType: String,
    var parentType: String,
    var createdAt: String,
    var createdBy: CreatedBy,
    var name: String,
    var sizeInKb: Int,
    var url: String?,
    var urlExpiresInMillis: Int?
)
