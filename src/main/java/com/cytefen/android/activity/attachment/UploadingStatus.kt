package com.cytefen.android.activity.attachment

/**
 * Where an entry of the upload list stands.
 */
enum class UploadingStatus {
    WAITING,
    UPLOADING,
    COMPLETED,
    ERROR
}
