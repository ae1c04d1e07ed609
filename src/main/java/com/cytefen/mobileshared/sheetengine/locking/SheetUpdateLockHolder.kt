/*
 * Holds upgrade ownership of an UpgradableLock, which lets readers continue but excludes other
 * updaters and writers, and trades it with a SheetWriteLockHolder. Of such a pair, at most one
 * holder has a non-null lock, and only that holder can upgrade, downgrade or release.
 */
package com.cytefen.mobileshared.sheetengine.locking

import com.cytefen.mobileshared.sheetengine.exceptions.BadStateException

class SheetUpdateLockHolder(
    lock: UpgradableLock,
    source: SheetWriteLockHolder? = null
) {
    internal var lock: UpgradableLock? = lock
    private var source: SheetWriteLockHolder? = source

    init{
        if(source == null) {
            lock.lockForUpgradeOwnership()
        }
    }

    fun close() {
        val maybe_lock = lock
        val maybe_source = source

        if(maybe_lock != null){
            // A holder that came from a downgrade upgrades again on close and hands the lock back
            // to its write holder, which must still be closed.
            if(maybe_source != null){
                maybe_lock.upgradeOwnershipToWrite()
                maybe_source.lock = maybe_lock
                source = null
            } else {
                maybe_lock.unlockForUpgradeOwnership()
            }
        }

        lock = null
    }

    fun upgradeToWrite(): SheetWriteLockHolder {
        val maybe_lock = lock
        if(maybe_lock == null){
            throw BadStateException("Lock is no longer held")
        }

        var maybe_source = source
        maybe_lock.upgradeOwnershipToWrite()

        // Either hands back the write holder this one came from, or makes a new write holder whose
        // close downgrades back to this one.
        if(maybe_source != null){
            maybe_source.lock = maybe_lock
        } else {
            maybe_source = SheetWriteLockHolder(maybe_lock, this)
        }

        lock = null
        return maybe_source
    }
}
