package com.cytefen.mobileshared

/**
 * Reads direct ids of format 1: the id as a base-62 number (digits, then a-z, then A-Z), padded
 * on the left with '0' to at least 40 characters.
 */
internal object BruceCoder {
    private const val DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

    /** The id, or null when [data] holds another character or a number beyond Long. */
    fun parseDirectIdFormat1(data: String): Long? {
        var value = 0L
        for (ch in data) {
            val digit = DIGITS.indexOf(ch)
            if (digit < 0 || value > (Long.MAX_VALUE - digit) / DIGITS.length) return null
            value = value * DIGITS.length + digit
        }
        return value
    }
}
