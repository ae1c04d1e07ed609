/*
 * Action that asks the view model for a temporary file entry built from an attachment upload
 * stream and its wrapped file data, returning the model's result as is, null included.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.activity.attachment.AttachmentUploadStream
import com.cytefen.android.activity.attachment.FileEntry
import kotlinx.coroutines.CoroutineScope

internal class TemporaryAttachmentEntryAction(private val model: ConversationsViewModel,private val stream: AttachmentUploadStream, private val wrapper: FileDataWrapper) : KtAction<FileEntry?> {
    override suspend fun invoke(scope: CoroutineScope): FileEntry? {
        return model.getTemporaryAttachmentFileEntry(stream, wrapper)
    }
}
