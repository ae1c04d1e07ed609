package com.cytefen.mobileshared.sheetengine.util

class UnixTime {
    companion object {
        fun floor(value: Long, unit: UnixDuration) : Long{
            val absUnit =
                if (unit.millisecondsValue < 0)
                    -unit.millisecondsValue
                else
                    unit.millisecondsValue

            // The shift makes every value non-negative, so % never yields a negative remainder and
            // rounding goes down rather than toward zero.
            val shifted = value + 3155757335596800000L // shift so the minimum time is 0
            return (shifted - (shifted % absUnit)) - 3155757335596800000L // round down and shift back
        }
    }
}
