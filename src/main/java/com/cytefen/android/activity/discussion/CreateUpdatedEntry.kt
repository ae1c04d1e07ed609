/*
 * Builds a replacement file entry for a picked URI using the view model's upload size limit,
 * resources and content resolver.
 */
package com.cytefen.android.activity.discussion

import android.net.Uri
import com.cytefen.android.activity.attachment.AttachmentUploadStream
import com.cytefen.android.activity.attachment.FileEntry

internal suspend fun ConversationsViewModel.createUpdatedEntry (
    uploadStream: AttachmentUploadStream,
    uri: Uri,
    entry: FileEntry
) : FileEntry? {

    // Only the title is carried over from the given entry; everything else is resolved again from
    // the URI.
    return CommentAttachmentFileEntryWrapper(
            uploadStream = uploadStream,
            uri = uri,
            newTitle = entry.title,
            maxUploadSizeInBytes = maxUploadSizeInBytes,
            resources = resources
    ).resolveAndCreateFileEntry(contentResolver, false)
}
