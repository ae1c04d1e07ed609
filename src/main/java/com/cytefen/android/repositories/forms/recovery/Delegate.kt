package com.cytefen.android.repositories.forms.recovery

import android.net.Uri

/**
 * Gives recovery code the user details, server URL, metrics and cleanup it needs without holding
 * the providers directly.
 */
interface Delegate {

    val userEmail: String?

    val baseAppUrl: Uri

    /**
     * Removes temporary copies of files belonging to the specified [publishKey] from local storage.
     */
    fun cleanupLocalAttachmentCopies(publishKey: String)

    /**
     * Report a metric event to the metric provider.
     */
    fun reportMetricEvent(event: Event)

    /**
     * Deletes the data of the submission with the given [uuid]. The submission data may be
     * deleted asynchronously.
     */
    fun discardSubmission(uuid: String)
}
