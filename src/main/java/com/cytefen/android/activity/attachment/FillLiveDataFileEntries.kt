/*
 * Turns newly picked uris and restored saved entries into one list of file entries, resolving each
 * through AttachmentFileEntryWrapper with the view model's size limit, resources, thumbnail
 * provider and preview size.
 */
package com.cytefen.android.activity.attachment

import android.net.Uri

suspend fun AttachmentConfirmationViewModel.fillLiveDataFileEntries(
    files: List<Uri>,
    fileEntries: List<AttachmentConfirmationViewModel.SaveRestoreFileEntry>): List<FileEntry> {
    // Fresh uris are added first in their given order, then restored entries; empty inputs add
    // nothing.
    val fileEntriesList = arrayListOf<FileEntry>()

    files.forEach {
        // Each fresh uri gets a new upload stream created through the content resolver.
        val externalFile = AttachmentUploadStreamWrapper(it, _contentResolver).doCreateUploadStream()
        val entry = AttachmentFileEntryWrapper(externalFile, it, maxUploadSizeInBytes = _maxUploadSizeInBytes, resources = _resources, thumbnailProvider = _thumbnailProvider, previewImageWidth = _previewImageWidth, previewImageHeight = _previewImageHeight).resolveAndCreateFileEntry()
        fileEntriesList.add(entry)
    }

    fileEntries.forEach {
        // Restored files need the resolver again before their stream can be opened
        it.externalFile.setContentResolver(_contentResolver)
        val externalFile = AttachmentUploadStream(it.externalFile)
        // Restored entries pass their saved name as the title, so it survives the restore.
        val entry = AttachmentFileEntryWrapper(externalFile, it.uri, it.name, maxUploadSizeInBytes = _maxUploadSizeInBytes, resources = _resources, thumbnailProvider = _thumbnailProvider, previewImageWidth = _previewImageWidth, previewImageHeight = _previewImageHeight).resolveAndCreateFileEntry()
        fileEntriesList.add(entry)
    }

    return fileEntriesList
}
