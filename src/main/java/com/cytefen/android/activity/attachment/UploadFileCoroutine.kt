/*
 * Uploads a file entry's data in a child async job kept on the model, polling every check period
 * to report upload percentage until that job ends.
 */
package com.cytefen.android.activity.attachment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

internal suspend fun CoroutineScope.uploadFileCoroutine(fileEntry: FileEntry, model: AttachmentConfirmationViewModel) {
        val uploadState = fileEntry.file
        val bytesLength = uploadState.size

        val uploadDeferred = async { model._addAttachment(fileEntry.title, uploadState) }
        model.currentUploadDeffered = uploadDeferred
        model.updateEntryStatusTo(fileEntry, UploadingStatus.UPLOADING, 0, null)

        while (uploadDeferred.isActive) {
            // progress is only reported while the stream knows how many bytes are left
            val left = uploadState.left()
            if (left != null) {
                // With size 200 and 50 bytes left, 100 - 50 / 200 * 100 gives 75 percent.
                val percentage = 100f - left.toFloat() / bytesLength * 100f
                model.updateEntryStatusTo(fileEntry, UploadingStatus.UPLOADING, percentage.toInt(), null)
            }

            delay(model._uploadStatusCheckPeriod)
        }
        // await method will throw exception if any
        uploadDeferred.await()
        // Reached only if await returns; when it throws, the finished job stays referenced on the
        // model.
        model.currentUploadDeffered = null
}
