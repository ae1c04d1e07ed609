/*
 * Shared reads go straight to an UpgradableLock; lockForUpdate returns a holder that already has
 * upgrade ownership.
 */
package com.cytefen.mobileshared.sheetengine.locking

class SheetLock {
    internal val lock = UpgradableLock()

    // Fine-grained utility-based locking interface
    fun lockForRead() = lock.lockForRead()
    fun unlockForRead() = lock.unlockForRead()

    fun lockForUpdate(): SheetUpdateLockHolder {
        return SheetUpdateLockHolder(lock)
    }
}
