/*
 * Converts uploading file entries into comment attachment payloads, keeping only FileEntry
 * instances that have a MIME type.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.activity.attachment.FileEntry
import com.cytefen.android.activity.attachment.UploadingFileEntry
import com.cytefen.android.apiclientprovider.dto.attachments.CommentAttachmentData

@JvmName("toCommentAttachmentDataList")
fun List<UploadingFileEntry>.toCommentAttachmentDataList(): List<CommentAttachmentData> {
    // mapNotNull drops entries that convert to null, so the result can be shorter than the input
    // or empty.
    return mapNotNull { it.toCommentAttachmentData() }
}

fun UploadingFileEntry.toCommentAttachmentData(): CommentAttachmentData? {

    return (this as? FileEntry)?.mimeType?.let {
        CommentAttachmentData(
            fileName = title,
            mimeType = it,
            uri = (this as FileEntry).originalUri.toString(),
            attachmentType = "FILE"
        )
    }
}
