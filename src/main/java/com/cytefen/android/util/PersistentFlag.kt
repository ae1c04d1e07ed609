package com.cytefen.android.util

/**
 * A boolean flag that can be marked complete.
 */
interface PersistentFlag {

    /**
     * Returns the state of the flag.
     * @see markComplete
     */
    suspend fun get() : Boolean

    /**
     * "Sets" the flag.
     * @see get
     */
    fun markComplete()

    fun snooze()

    /**
     * Uses up one of the remaining shows of a counting flag.
     */
    fun decrement()

    fun getRemainingCount(): Int
}
