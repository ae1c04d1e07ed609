package com.cytefen.mobileshared.util

/** Handy utility class with fast hash combining */
class Hashing {

    companion object {
        // This is an extremely fast (in JS and Native) way to combine hash codes.
        fun combineHash(vararg values: Any?): Int {
            var hash = 0
            for (obj in values) {
                // Nulls contribute 0 and order matters: (1, 2) gives 33, while (2, 1) gives 63.
                hash = 31 * hash + (obj?.hashCode() ?: 0)
            }
            return hash
        }
    }
}
