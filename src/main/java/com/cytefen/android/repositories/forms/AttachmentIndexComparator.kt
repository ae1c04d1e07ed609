/*
 * Orders form submission attachments by ascending attachmentIndex, so for example index 0 sorts
 * before index 2.
 */
package com.cytefen.android.repositories.forms

import kotlin.comparisons.compareValues

class AttachmentIndexComparator<T> : Comparator<T> {
    /**
     * Both arguments are cast, so any element of another type throws ClassCastException.
     */
    override fun compare(
        fromSubmissionAttachmentDao: T,
        otherFromSubmissionAttachmentDao: T
    ): Int = compareValues(
        (fromSubmissionAttachmentDao as FormSubmissionAttachmentDatabaseItem).attachmentIndex,
        (otherFromSubmissionAttachmentDao as FormSubmissionAttachmentDatabaseItem).attachmentIndex
    )
}
