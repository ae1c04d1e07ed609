/*
 * Sorts a holder's attachments with the default comparator while holding the sheet engine's read
 * lock.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.model.Attachment
import com.cytefen.android.model.AttachmentComparator
import com.cytefen.android.model.AttachmentHolder

fun AttachmentHolder.getSortedAttachments(): List<Attachment> {
    grid.sheetEngineWrapper.lockForRead()
    return try {
        this.allAttachments.sortedWith(AttachmentComparator.getDefaultInstance())
    } finally {
        // The finally block releases the read lock even if sorting throws.
        grid.sheetEngineWrapper.unlockForRead()
    }
}
