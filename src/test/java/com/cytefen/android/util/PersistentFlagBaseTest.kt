/*
 * Tests a counted, snoozable flag kept in shared preferences. Each test drives a
 * PersistentFlagBase subclass whose clock reads the mutable now field, so snooze expiry can be
 * stepped without waiting.
 */
package com.cytefen.android.util

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A counted, snoozable flag (the mobile view's "try it" prompt is one): it shows until it is counted down,
 * stays hidden while snoozed, and never shows again once complete.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PersistentFlagBaseTest {
    /**
     * The flag reads this clock through getCurrentTime, and tests move time forward by adding to
     * it.
     */
    private var now = 1_000L
    private val flag = object : PersistentFlagBase(
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("flags", Context.MODE_PRIVATE)
    ) {
        override val flagName = "try"
        override val clearOnLogout = true
        override val startingCount: Int? = 2
        override val snoozeDurationMillis: Long? = 500L
        // The lambda reads now on each call, so the flag sees every later change the tests make.
        override val getCurrentTime: () -> Long = { now }
    }

    @Test
    fun countsDownToHiddenAndNeverBelowZero() = runBlocking {
        assertEquals(2, flag.getRemainingCount())
        assertTrue(flag.get())
        flag.decrement()
        assertEquals(1, flag.getRemainingCount())
        assertTrue(flag.get())
        flag.decrement()
        // This third decrement comes after the count reached 0, and the count stays at 0 as the
        // next assert checks.
        flag.decrement()
        assertEquals(0, flag.getRemainingCount())
        assertFalse(flag.get())
    }

    @Test
    fun aSnoozeHidesTheFlagForItsDurationAndCompletionForGood() = runBlocking {
        flag.snooze()
        // At 499 ms into a 500 ms snooze the flag is still hidden. One more millisecond, exactly
        // the duration, shows it again.
        now += 499
        assertFalse(flag.get())
        now += 1
        assertTrue(flag.get())
        flag.markComplete()
        assertFalse(flag.get())
    }
}
