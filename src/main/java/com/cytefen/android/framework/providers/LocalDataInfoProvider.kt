package com.cytefen.android.framework.providers

import java.io.File

interface LocalDataInfoProvider {
    /**
     * The local directory used to store form attachments that are managed by the app.
     */
    val localFormAttachmentsBaseDir: File

    /**
     * The local directory used to store comment attachments that are managed by the app.
     */
    val localCommentAttachmentsBaseDir: File

    /** The time, in milliseconds, at which the upgrade recommendation dialog may be shown next */
    val nextTimeToShowUpgradeDialog: Long

    /**
     * Stores the next time, in epoch milliseconds, the upgrade dialog may appear. It is read back
     * through nextTimeToShowUpgradeDialog.
     */
    fun setNextTimeToShowUpgradeDialog(nextTimestampMs: Long)
}
