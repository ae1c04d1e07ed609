/*
 * Replaces a file entry with one rebuilt from the image at a Uri, building it on the model's
 * background dispatcher.
 */
package com.cytefen.android.activity.attachment

import android.net.Uri
import kotlinx.coroutines.withContext

suspend fun updateImageCoroutine(dataUri: Uri, model: AttachmentConfirmationViewModel, entry: FileEntry) {

    val contentResolver = model._contentResolver
    val streamWrapper = AttachmentUploadStreamWrapper(dataUri, contentResolver)
    val attachmentUpload = streamWrapper.doCreateUploadStream()

    val newEntry = withContext(model._backgroundDispatcher) {
        model.createUpdatedFileEntry(entry, attachmentUpload, dataUri)
    }

    // Runs back on the caller's context once withContext returns.
    model.replaceEntry(entry, newEntry)
}
