/*
 * Masks an id by reversing its 64 bits, shifting right unsigned by 11 and XORing a fixed constant.
 * unmask undoes these steps in reverse order. The shift drops the original's top 11 bits, so
 * unmask(mask(x)) returns x only for non-negative ids below 2^53.
 */
package com.cytefen.mobileshared

import kotlin.math.absoluteValue

/**
 * Reversibly masks and unmasks numeric ids.
 */
class IdMasker {

    companion object {
        /**
         * Method to mask the id
         */
        fun mask(identifier: Long): Long {
            val reversed = reverse(identifier)
            val shifted = reversed ushr 11
            return shifted xor 0x13614e784L
        }

        /**
         * Method to unmask the id
         */
        fun unmask(identifier: Long): Long {
            val unX = identifier xor 0x13614e784L
            val shifted = unX shl 11
            return reverse(shifted)
        }

        /**
         * Helper method used for bit reversing
         */
        fun reverse(identifier: Long): Long {
            var idToShift = identifier
            var new = 0L.toLong()
            // The pass with i = 64 adds nothing. JVM shifts use only the low six bits of the
            // count, so 1L shl 64 is 1, and the ushr by 65 acts as ushr 1, which moves bit 0 out.
            for(i in 0..64) {
                // Bit i lands at position 63 - i. For i below 32 that is a left shift by 63 - 2i,
                // and from 32 up a right shift.
                var shiftDirection = 63 - (2 * i)
                if (shiftDirection < 0) {
                    new = new.or((idToShift.and((1L shl i))) ushr shiftDirection.absoluteValue)
                } else {
                    new = new.or((idToShift.and((1L shl i))) shl shiftDirection)
                }
            }
            return new
        }
    }
}
