/*
 * Holds the write state of an UpgradableLock and can hand it to a SheetUpdateLockHolder and back.
 * A holder built without a source takes the full write lock itself. A holder built by an update
 * holder's upgrade reuses the lock that upgrade already raised.
 */
package com.cytefen.mobileshared.sheetengine.locking

import com.cytefen.mobileshared.sheetengine.exceptions.BadStateException

class SheetWriteLockHolder(
    lock: UpgradableLock,
    source: SheetUpdateLockHolder? = null
) {
    internal var lock: UpgradableLock? = lock
    private var source: SheetUpdateLockHolder? = source

    init{
        if(source == null) {
            lock.lockForWrite()
        }
    }

    fun close() {
        val maybe_lock = lock
        val maybe_source = source

        if(maybe_lock != null){
            // A holder that came from an upgrade only downgrades on close. Upgrade ownership
            // returns to its source, which must still be closed to release the lock.
            if(maybe_source != null){
                maybe_lock.downgradeFromWriteToUpgradeOwnership()
                maybe_source.lock = maybe_lock
                source = null
            } else {
                maybe_lock.unlockForWrite()
            }
        }

        lock = null
    }

    @Throws(BadStateException::class)
    fun downgradeToUpdate(): SheetUpdateLockHolder {
        val maybe_lock = lock
        if(maybe_lock == null){
            throw BadStateException("Lock is no longer held")
        }

        var maybe_source = source
        maybe_lock.downgradeFromWriteToUpgradeOwnership()

        if(maybe_source != null){
            maybe_source.lock = maybe_lock
        } else {
            maybe_source = SheetUpdateLockHolder(maybe_lock, this)
        }

        lock = null
        return maybe_source
    }
}
