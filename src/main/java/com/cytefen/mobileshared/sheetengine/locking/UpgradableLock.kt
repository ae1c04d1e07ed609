/*
 * Combines two ReadWriteLocks. The write side of exclusiveOwnershipLock admits one writer or
 * upgrader at a time, while readWriteLock lets readers share with an upgrader but not with a
 * writer.
 */
package com.cytefen.mobileshared.sheetengine.locking

class UpgradableLock {
    val exclusiveOwnershipLock = ReadWriteLock()
    val readWriteLock = ReadWriteLock()

    fun lockForRead() = readWriteLock.lockForRead()
    fun unlockForRead() = readWriteLock.unlockForRead()

    fun lockForWrite() {
        exclusiveOwnershipLock.lockForWrite()
        readWriteLock.lockForWrite()
    }
    fun unlockForWrite() {
        readWriteLock.unlockForWrite()
        exclusiveOwnershipLock.unlockForWrite()
    }

    fun lockForUpgradeOwnership() {
        exclusiveOwnershipLock.lockForWrite()
        readWriteLock.lockForRead()
    }
    fun upgradeOwnershipToWrite() {
        // The read permit is released first because acquiring all 50 permits while still holding
        // one could never succeed.
        readWriteLock.unlockForRead()
        readWriteLock.lockForWrite()
    }
    fun downgradeFromWriteToUpgradeOwnership() {
        readWriteLock.unlockForWrite()
        readWriteLock.lockForRead()
    }
    fun unlockForUpgradeOwnership() {
        readWriteLock.unlockForRead()
        exclusiveOwnershipLock.unlockForWrite()
    }
}
