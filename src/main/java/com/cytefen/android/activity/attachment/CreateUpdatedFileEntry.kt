package com.cytefen.android.activity.attachment

import android.net.Uri

/**
 * Reuses the previous entry's title for the new file.
 */
suspend fun AttachmentConfirmationViewModel.createUpdatedFileEntry(previousFileEntry: FileEntry, externalFile: AttachmentUploadStream, uri: Uri) =
    AttachmentFileEntryWrapper(externalFile, uri, previousFileEntry.title,
        maxUploadSizeInBytes = _maxUploadSizeInBytes, resources = _resources, thumbnailProvider = _thumbnailProvider,
        previewImageWidth = _previewImageWidth, previewImageHeight = _previewImageHeight).resolveAndCreateFileEntry()
