package com.cytefen.android.model.remote

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import kotlinx.coroutines.delay

/**
 * Allows at most RATE_LIMIT (300) requests in any 60-second window. Timestamps sit in a ring
 * buffer of _count entries starting at _start.
 */
class RateLimiter {

    // Suspending callers take this lock while waiting, since a suspend function cannot hold the
    // monitor across a suspension; their changes to the buffer still take the monitor.
    private val _mutex = Mutex()
    private var _start = 0
    private var _count = 0
    private val _requestTimestamps: LongArray = LongArray(RATE_LIMIT)

    /**
     * Blocks the current thread until the request will not violate rate limiting.
     */
    @Throws(InterruptedException::class)
    @Synchronized
    fun throttleBlocking() {
        while (true) {
            // Determine if rate limit has been exceeded based on the number of requests made over
            // the past minute.
            val now = System.currentTimeMillis()
            val threshold = now - RATE_LIMIT_INTERVAL
            // Entries are appended in call order, so the oldest is at _start. Expired ones are
            // dropped from the head.
            while (_count > 0 && _requestTimestamps[_start] <= threshold) {
                _start = (_start + 1) % _requestTimestamps.size
                _count--
            }

            // Below the limit, so record this request.
            if (_count < _requestTimestamps.size) {
                // The slot after the newest entry wraps around, e.g. _start 298 and _count 5 give
                // offset 3.
                val offset = (_start + _count) % _requestTimestamps.size
                _requestTimestamps[offset] = now
                _count++
                break
            }

            // The monitor is held while sleeping, so other callers wait here until a slot frees.
            Thread.sleep(RATE_LIMIT_POLLING)
        }
    }

    @Throws(InterruptedException::class)
    @Synchronized
    fun handleRateExceededBlocking(attempt: Int): Boolean {
        if (attempt < RATE_LIMIT_RETRIES) {
            // Backoff grows linearly: 200, 400 and 600 ms for attempts 0, 1 and 2. From attempt 3
            // on it returns false at once.
            val delay = RATE_LIMIT_DELAY_MILLIS * (attempt + 1)
            Thread.sleep(delay)

            // Marking the whole window as used now means the next throttle call waits about 60
            // seconds, until every entry expires together.
            fill(System.currentTimeMillis())
            return true
        } else {
            fill(System.currentTimeMillis())
            return false
        }
    }

    @Throws(InterruptedException::class)
    suspend fun throttle() = _mutex.withLock {
        while (true) {
            // Determine if rate limit has been exceeded based on the number of requests made over
            // the past minute.
            val now = System.currentTimeMillis()
            val threshold = now - RATE_LIMIT_INTERVAL
            val recorded = synchronized(this) {
                while (_count > 0 && _requestTimestamps[_start] <= threshold) {
                    _start = (_start + 1) % _requestTimestamps.size
                    _count--
                }

                // Below the limit, so record this request.
                if (_count < _requestTimestamps.size) {
                    val offset = (_start + _count) % _requestTimestamps.size
                    _requestTimestamps[offset] = now
                    _count++
                    true
                } else {
                    false
                }
            }
            if (recorded) break

            kotlinx.coroutines.delay(RATE_LIMIT_POLLING)
        }
    }

    @Throws(InterruptedException::class)
    suspend fun handleRateExceeded(attempt: Int): Boolean = _mutex.withLock {
        if (attempt < RATE_LIMIT_RETRIES) {
            val delay = RATE_LIMIT_DELAY_MILLIS * (attempt + 1)
            kotlinx.coroutines.delay(delay)

            synchronized(this) { fill(System.currentTimeMillis()) }
            return true
        } else {
            synchronized(this) { fill(System.currentTimeMillis()) }
            return false
        }
    }

    private fun fill(millis: Long) {
        _requestTimestamps.fill(millis)

        val size = _requestTimestamps.size
        _start = 0
        _count = size
    }

    companion object {

        private const val RATE_LIMIT: Int = 300

        private const val RATE_LIMIT_INTERVAL: Long = 60 * 1000
        private const val RATE_LIMIT_POLLING: Long = 200

        // Retry constants for when rate exceeded error received.
        private const val RATE_LIMIT_RETRIES: Int = 3
        private const val RATE_LIMIT_DELAY_MILLIS: Long = 200
    }
}
