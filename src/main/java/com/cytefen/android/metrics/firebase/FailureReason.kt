package com.cytefen.android.metrics.firebase

enum class FailureReason(override val value: String) : Attribute {
    /**
     * Reported under Failure_Reason when a form's background image could not be loaded.
     */
    IMAGE_DOWNLOAD("Image_Download");

    override val label: String
        get() = "Failure_Reason"
}
