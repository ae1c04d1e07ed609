package com.cytefen.android.util

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Abstract base class for persistent flags that handles common functionality
 * like persisting state and handling snooze logic.
 */
abstract class PersistentFlagBase(private val preferences: SharedPreferences) : PersistentFlag {
    /**
     * flagName is part of every preference key, so renaming it leaves earlier stored state unread.
     */
    abstract val flagName: String
    abstract val clearOnLogout: Boolean

    // Optional - if null, the flag is never considered "decremented away"
    open val startingCount: Int? = null

    // Optional - if null, snooze functionality is never available
    open val snoozeDurationMillis: Long? = null

    // Default implementation is System.currentTimeMillis but can be OVERRIDDEN FOR UNIT TESTING
    open val getCurrentTime: () -> Long = { System.currentTimeMillis() }

    private val mutex = Mutex()
    /**
     * Key names are built on first use because flagName and clearOnLogout are abstract and not yet
     * set while this base constructor runs.
     */
    private var keyNamesInitialized = false
    private lateinit var markedCompleteKey: String
    private lateinit var remainingCountKey: String
    private lateinit var lastSnoozeTimeKey: String

    /**
     * Checks if a given flag should be viewed.
     *
     * @return True if the flag should be viewed, false otherwise.
     */
    override suspend fun get(): Boolean {
        mutex.withLock {
            if (!keyNamesInitialized) {
                initializeKeyNames()
            }

            // If marked complete, that's the end of the story
            if (preferences.getBoolean(markedCompleteKey, false)) {
                return false
            }

            // If it is counting down, it needs to be non-0
            val startingCount = startingCount
            // With no stored count, the starting count is read, so a fresh flag is shown unless
            // startingCount itself is 0.
            if (startingCount != null &&
                preferences.getInt(remainingCountKey, startingCount) == 0) {
                return false
            }

            // If it is snoozed, it needs to be snoozed for a time longer than snoozeDurationMillis
            snoozeDurationMillis?.let { snoozeDuration ->
                val lastSnoozeTime = preferences.getLong(lastSnoozeTimeKey, -1L)
                // If the snooze time is -1, the flag has not been snoozed. Otherwise, the flag is
                // snoozed if the current time is less than the last snooze time plus the snooze duration.
                if (lastSnoozeTime != -1L &&
                    getCurrentTime() - lastSnoozeTime < snoozeDuration) {
                    // Example: snoozed at time 1000 with a duration of 500, the flag stays hidden
                    // before 1500 and shows again from 1500.
                    return false
                }
            }

            return true
        }
    }

    /**
     * Responds to a snooze request. If snoozeDurationMillis is set, this will set the last snooze time to now.
     */
    @Synchronized
    override fun snooze() {
        if (!keyNamesInitialized) {
            initializeKeyNames()
        }

        // Without a snooze duration, snoozing stores nothing.
        snoozeDurationMillis?.let { snoozeDuration ->
            preferences.edit {
                putLong(lastSnoozeTimeKey, getCurrentTime())
            }
        }
    }

    /**
     * Responds to a mark complete request. This will set the marked complete key to true.
     */
    @Synchronized
    override fun markComplete() {
        if (!keyNamesInitialized) {
            initializeKeyNames()
        }

        preferences.edit {
            putBoolean(markedCompleteKey, true)
        }
    }

    /**
     * Resets a persistent flag by removing all its preference entries.
     *
     * This method clears the flag's completion status, remaining count, and last snooze time
     * from persistent storage to reset the flag to its initial state.
     */
    /**
     * Counts down from startingCount and stops at 0; a flag without a startingCount doesn't count.
     */
    @Synchronized
    override fun decrement() {
        if (!keyNamesInitialized) {
            initializeKeyNames()
        }

        val startingCount = startingCount ?: return
        preferences.edit {
            putInt(remainingCountKey, (preferences.getInt(remainingCountKey, startingCount) - 1).coerceAtLeast(0))
        }
    }

    /**
     * The stored count, else startingCount (0 for a flag that doesn't count).
     */
    @Synchronized
    override fun getRemainingCount(): Int {
        if (!keyNamesInitialized) {
            initializeKeyNames()
        }

        return preferences.getInt(remainingCountKey, startingCount ?: 0)
    }

    @Synchronized
    fun reset() {
        if (!keyNamesInitialized) {
            initializeKeyNames()
        }

        // Removing the keys makes every read fall back to its default: not complete, count at
        // startingCount, never snoozed.
        preferences.edit {
            remove(markedCompleteKey)
            remove(remainingCountKey)
            remove(lastSnoozeTimeKey)
        }
    }

    fun initializeKeyNames() {
        // The prefix depends on clearOnLogout, so changing that value for a flag leaves its
        // earlier state under the other prefix.
        val prefix = if (clearOnLogout) "user.persistentflags" else "cytefen.persistentflags"
        markedCompleteKey = "$prefix.${flagName}.marked_complete"
        remainingCountKey = "$prefix.${flagName}.current_count"
        lastSnoozeTimeKey = "$prefix.${flagName}.last_snooze_time"

        // Set only after all three keys are assigned.
        keyNamesInitialized = true
    }
}
