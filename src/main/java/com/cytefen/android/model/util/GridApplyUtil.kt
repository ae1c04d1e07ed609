/*
 * Runs an edit on a GridEditor's sheet under a write lock, only when an external update can start,
 * and reports whether it ran.
 */
package com.cytefen.android.model.util

import com.cytefen.android.framework.sheetengine.lockholder.WriteLockHolderWrapper
import com.cytefen.android.model.GridEditor

fun GridEditor.applyToSheet(applyToSheet: (WriteLockHolderWrapper) -> Unit): Boolean {
    if (this.startExternalUpdate(1000)) {
        try {
            // use releases the write lock first, and finally then runs finishExternalUpdate, even
            // if the edit throws.
            this.updateLock!!.upgradeToWrite().use {
                applyToSheet(it)
            }
            return true
        } finally {
            finishExternalUpdate()
        }
    } else {
        return false
    }
}
