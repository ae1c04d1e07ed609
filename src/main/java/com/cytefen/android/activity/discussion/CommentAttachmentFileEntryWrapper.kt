package com.cytefen.android.activity.discussion

import android.content.ContentResolver
import android.content.res.Resources
import android.net.Uri

import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.activity.attachment.AttachmentUploadStream
import com.cytefen.android.activity.attachment.Error
import com.cytefen.android.activity.attachment.FileEntry
import com.cytefen.android.activity.attachment.FileEntryWrapper
import com.cytefen.android.activity.attachment.FileSizeError
import com.cytefen.android.activity.attachment.ThumbnailProvider
import com.cytefen.android.content.FileDataProvider
import com.cytefen.android.util.FileTypeLookup
import com.cytefen.android.util.FileUtil
import com.cytefen.android.util.LocalBitmap
import com.cytefen.android.util.UrlUtil
import com.cytefen.android.util.splitFileNameAndExtension

import java.io.File
import java.io.IOException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Implements comment attachment handling. When saving to disk, a separate copy of the original file is created in
 * the comment attachments directory.
 *
 * @param [thumbnailProvider]  provide thumbnails for documents
 * @param [previewImageWidth] the content width of the image
 * @param [previewImageHeight] the content height of the image
 * @param [backgroundDispatcher] dispatch to use for background operations
 */
class CommentAttachmentFileEntryWrapper(override val uploadStream: AttachmentUploadStream,
                                        override val uri: Uri,
                                        val newTitle: String? = null,
                                        private val isImage: Boolean? = null,
                                        val maxUploadSizeInBytes: Long,
                                        override val resources: Resources,
                                        private val thumbnailProvider: ThumbnailProvider? = null,
                                        override val previewImageWidth: Int = 100,
                                        override val previewImageHeight: Int = 100,
                                        override val backgroundDispatcher: CoroutineDispatcher = Dispatchers.IO
) : FileEntryWrapper(uploadStream, uri, newTitle, isImage, maxUploadSizeInBytes, resources, thumbnailProvider,
    previewImageWidth, previewImageHeight) {

    // Falls back to the mime type derived from the file extension when the stream's mime type is unknown
    override suspend fun resolveAndCreateFileEntry(contentResolver: ContentResolver?, saveToDisk: Boolean): FileEntry {
        var error: Error? = null
        try {
            // With no content resolver the stream is not resolved here and its current state is
            // used.
            contentResolver?.let {
                uploadStream.contentResolver = it
                uploadStream.resolve(saveToDisk)
            }
        } catch (e: IOException) {
            error = Error(resources.getString(R.string.attachments_error_generic))
        }

        var fileSizeError: FileSizeError? = null
        // The size limit is checked only when resolving succeeded, so at most one of the two
        // errors is ever set.
        if (error == null && uploadStream.size > maxUploadSizeInBytes) {
            fileSizeError = FileSizeError(resources.getString(R.string.attachments_error_size_limit))
        }

        val nativeUrl = if (error != null) {
            ""
        } else {
            val mimeType = uploadStream.mimeType
            if (UrlUtil.isUnknownMimeType(mimeType)) {
                // Keeps the stream's unknown mime type when the extension yields none.
                UrlUtil.getMimeTypeFromExtension(uri) ?: mimeType

            } else {
               mimeType
            }
        }

        val fileUri = if (!saveToDisk) {
             // Make sure the temporary file gets created even though nothing is saved to disk.
            if (fileSizeError == null) {
                // Skipped for oversized files, so no temporary copy is made for a stream that will
                // be rejected; the entry still points at the original uri.
                uploadStream.obtainFile()
            }
            uri
        } else if (error != null) {
            uri
        } else {
            saveFileToDisk(contentResolver)
        }
        // A resolve failure takes precedence over a size-limit error; either one is returned
        // inside the entry rather than thrown.
        val nonBlockingError = error ?: fileSizeError

        return if (nonBlockingError != null) {
            // Without a new title, use the full uri if resolving failed, otherwise the filename the uploadStream determined.
            val fileName = newTitle ?:
            if (error != null) uri.toString() else uploadStream.fileName
            createFileEntry(uploadStream, fileUri, fileName, nativeUrl, error = nonBlockingError)
        } else {
            // Use the new title in the file upload request if it is set.
            if (newTitle != null) {
                createFileEntry(uploadStream, fileUri, newTitle, nativeUrl)
            } else {
                createFileEntry(uploadStream, fileUri, uploadStream.fileName, nativeUrl)
            }
        }
    }

    fun getAttachmentFileName(fileExtension: String): String {
        // Millisecond timestamp followed by the extension, e.g. time 1234 with extension ".pdf"
        // gives "1234.pdf"; two calls in the same millisecond with the same extension give the
        // same name.
        return "${System.currentTimeMillis()}$fileExtension"
    }

    /**
     * Copies the attachment into the comment attachments directory, as a bitmap or as a plain file as needed
     */
    suspend fun saveFileToDisk(contentResolver: ContentResolver?): Uri {
        val appController = AppController.getInstance()
        val commentAttachmentsDir = appController.commentAttachmentsDir

        // Resolved with saving enabled so the file name and mime type are known before the target
        // name is built.
        uploadStream.resolve(true)

        val attachmentName = uploadStream.fileName
        val attachmentExtension = (attachmentName ?: "").splitFileNameAndExtension().extension
        val newAttachmentFileName = getAttachmentFileName(attachmentExtension)
        val newAttachmentFile = File(commentAttachmentsDir, newAttachmentFileName)

        // Creates the parent directories and the empty target file only when invoked; an existing
        // file is left as is and reused.
        val createNewFile: () -> File = {
            with(newAttachmentFile) {
                parentFile?.mkdirs()
                createNewFile()
            }
            newAttachmentFile
        }

        return withContext(backgroundDispatcher) {
            // Create new copy of the attachment image.
            if (FileTypeLookup.isRasterImage(uploadStream.mimeType) && contentResolver != null) {
                // LocalBitmap will handle the rotation and resize for the image.
                LocalBitmap(uploadStream.wrappedStream, contentResolver, true, createNewFile)
            } else {
                // Copy non-image attachments to disk
                uploadStream.obtainFile(createNewFile)
            }
            // If the new attachment file exists on the disk, return its URI
            if (newAttachmentFile.exists()) {
                // The existence check tells whether the bitmap or stream copy wrote the target;
                // otherwise the original path is copied below.
                FileDataProvider.getUriForCommentAttachment(newAttachmentFile.name)
            } else {
                // Otherwise copy the original file into the comment attachments directory.
                val path = uri.path ?: return@withContext uri // no local path, so the original uri is returned
                val attachment = File(path)
                // Same path as newAttachmentFile, so the copy fills the file found missing above.
                val commentAttachment = File(commentAttachmentsDir, newAttachmentFileName)
                FileUtil.copy(attachment, commentAttachment)
                FileDataProvider.getUriForCommentAttachment(newAttachmentFileName)
            }
        }
    }
}
