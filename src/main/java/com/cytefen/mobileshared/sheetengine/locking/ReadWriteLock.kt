package com.cytefen.mobileshared.sheetengine.locking

import java.util.concurrent.Semaphore

class ReadWriteLock {
    /**
     * Caps concurrent readers at 50; a writer waits until none of them hold a permit.
     */
    private val maxReaderCount: Int = 50
    // A reader takes one permit, a writer takes all of them
    private val semaphore = Semaphore(maxReaderCount)

    fun lockForRead() {
        semaphore.acquire()
    }

    fun unlockForRead() {
        semaphore.release()
    }

    fun lockForWrite() {
        semaphore.acquire(maxReaderCount)
    }

    fun unlockForWrite() {
        semaphore.release(maxReaderCount)
    }
}
