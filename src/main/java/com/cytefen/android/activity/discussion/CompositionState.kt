/*
 * Describes whether an attachment composition is acceptable. Each state carries an optional error
 * and a blocking flag; Healthy has no error and does not block.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.activity.attachment.Error
import com.cytefen.android.activity.attachment.FileSizeError

sealed class CompositionState(
    val error: Error? = null,
    val isBlocking: Boolean = false
) {
    class IndividualFileSizeError(message: String) : CompositionState(FileSizeError(message))
    /**
     * Exceeding the total size or the file count is marked blocking. A single oversize file, or
     * reaching the count limit, only reports an error.
     */
    class CumulativeFileSizeError(message: String) : CompositionState(FileSizeError(message), true)
    class FileQuantityLimitExceeded(message: String) : CompositionState(Error(message), true)
    class FileQuantityLimitReached(message: String) : CompositionState(Error(message))
    object Healthy : CompositionState()
}
