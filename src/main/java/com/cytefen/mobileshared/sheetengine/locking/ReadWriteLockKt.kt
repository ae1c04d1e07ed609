@file:JvmName("ReadWriteLockKt")

package com.cytefen.mobileshared.sheetengine.locking

// Runs the action while holding the read lock
inline fun <T> ReadWriteLock.withReadLock(action: () -> T): T {
    // Acquired before the try, so a failed acquire never runs the matching unlock.
    this.lockForRead()
    return try {
        action()
    } finally {
        this.unlockForRead()
    }
}

// Runs the action while holding the write lock
inline fun <T> ReadWriteLock.withWriteLock(action: () -> T): T {
    this.lockForWrite()
    return try {
        action()
    } finally {
        this.unlockForWrite()
    }
}
