package com.cytefen.android.activity.attachment

/**
 * Pairs an upload status with an optional percentage for the display.
 */
class UploadingProgress(
    val status: UploadingStatus,
    /**
     *  Contains value from range <0, 100>,  when null you should show indeterminate progress,
     *  the result is kind of undetermined
     */
    val progressOutOf_100: Int?
)
