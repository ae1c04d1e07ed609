/*
 * Builds a file entry for a newly picked upload from its stream and uri.
 */
package com.cytefen.android.activity.attachment

import android.net.Uri

/**
 * Unlike createUpdatedFileEntry, no title is passed; the view model supplies the size limit,
 * resources, thumbnails and preview size.
 */
suspend fun AttachmentConfirmationViewModel.createFileEntryForUpload(externalFile: AttachmentUploadStream, uri: Uri) =
    AttachmentFileEntryWrapper(externalFile, uri, maxUploadSizeInBytes = _maxUploadSizeInBytes,
        resources = _resources, thumbnailProvider = _thumbnailProvider,
        previewImageWidth = _previewImageWidth, previewImageHeight = _previewImageHeight).resolveAndCreateFileEntry()
