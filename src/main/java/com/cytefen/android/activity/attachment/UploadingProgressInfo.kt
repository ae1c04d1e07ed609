/*
 * Pairs an upload-list entry with its current uploading progress.
 */
package com.cytefen.android.activity.attachment

class UploadingProgressInfo (
    val entry: UploadingFileEntry,
    val progress: UploadingProgress
)
