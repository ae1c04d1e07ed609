package com.cytefen.android.framework.network

import java.util.Arrays
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class RateLimiter {
    private val mutex = Mutex()
    /**
     * Ring buffer holding the send times of requests inside the one-minute window; its size is the
     * per-minute limit.
     */
    private val requestTimestamps = LongArray(300)
    private var start: Int = 0
    private var count: Int = 0

    // Called before making a request. Suspends until the rate is below the limit (300 requests/minute).
    @Throws(InterruptedException::class)
    suspend fun throttle() {
        mutex.withLock {
        while (true) {
            val now = System.currentTimeMillis()
            // The buffer is changed under the monitor, which the blocking callers hold too.
            val recorded = synchronized(this) {
            // Drop head entries at least 60000 ms old, so an entry sent exactly one minute ago
            // frees its slot.
            while (count > 0 && requestTimestamps[start] <= now - 1000 * 60) {
                start = (start + 1) % requestTimestamps.size
                count -= 1
            }
            if (count < requestTimestamps.size) {
                // Append at the tail with wraparound. With start 298 and count 5, the new time
                // goes in slot 3.
                requestTimestamps[(start + count) % requestTimestamps.size] = now
                count += 1
                true
            } else {
                false
            }
            }
            if (recorded) break
            // The mutex stays held while waiting, so other callers queue behind this one.
            delay(200)
        }
        }
    }

    // Called when the rate limit has been exceeded. We wait and then fill requestTimestamps to ensure that
    // later requests wait sufficiently for the rate limit.
    // Takes an attempt number which is multiplied to get the delay time. Returns true if the request should be retried.
    @Throws(InterruptedException::class)
    suspend fun handleRateExceeded(attempt: Int): Boolean =
        mutex.withLock {
            if (attempt >= 3) {
                synchronized(this) { fill(System.currentTimeMillis()) }
                false
            } else {
                // Waits 200, 400, then 600 ms for attempts 0, 1 and 2. From attempt 3 on there is
                // no wait and no retry, but the window is still filled.
                delay(MIN_RETRY_INTERVAL * (attempt + 1))

                synchronized(this) { fill(System.currentTimeMillis()) }

                true
            }
        }

    // This is similar to the throttle method above except it blocks the calling thread.
    @Synchronized
    @Throws(InterruptedException::class)
    fun throttleBlocking() {
        while (true) {
            val now = System.currentTimeMillis()

            while (count > 0 && requestTimestamps[start] <= now - 1000 * 60) {
                start = (start + 1) % requestTimestamps.size
                count -= 1
            }
            if (count < requestTimestamps.size) {
                requestTimestamps[(start + count) % requestTimestamps.size] = now
                count += 1
                return
            }

            Thread.sleep(MIN_RETRY_INTERVAL)
        }
    }

    // Handles a rate limit exceeded response. This is similar to the handleRateExceeded method up above except it
    // blocks the calling thread.
    // Returns true if the request should be retried.
    @Synchronized
    @Throws(InterruptedException::class)
    fun handleRateExceededBlocking(attempt: Int): Boolean {
        return if (attempt >= 3) {
            fill(System.currentTimeMillis())
            false
        } else {
            Thread.sleep((attempt + 1) * MIN_RETRY_INTERVAL)
            fill(System.currentTimeMillis())
            true
        }
    }


     // Fill the requestTimestamps array with the provided time. This ensures that all of the "rate slots" are used up.
     // @param time The time to fill requestTimestamps with
    fun fill(time: Long) {
        // Every slot now holds the same time, so the next request waits a full minute from it, and
        // then all 300 slots free together.
        Arrays.fill(requestTimestamps, time)
        start = 0
        count = requestTimestamps.size
    }

    companion object {
        // Min length of time (ms) to wait before retry
        private const val MIN_RETRY_INTERVAL: Long = 200 /* 200ms */
    }
}
