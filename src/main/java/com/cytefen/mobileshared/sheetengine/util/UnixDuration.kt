package com.cytefen.mobileshared.sheetengine.util

class UnixDuration(val millisecondsValue: Long) {
    companion object {
        fun construct(value: Long, unitsPerDay: Long): Long {
            // Milliseconds per input unit. For hours this is 86400000 / 24 = 3600000.
            val unit = 86400000L / unitsPerDay

            // For simplicity, we'll just clip to the maximum or minimum possible value
            // instead of getting unnecessarily clever and throwing.
            val maxUnits = 6311390368291200000L / unit
            val minUnits = -6311390368291200000L / unit

            // The bounds are divided by unit before comparing, so the final multiplication cannot
            // overflow Long.
            if (value > maxUnits) return maxUnits * unit
            if (value < minUnits) return minUnits * unit

            return value * unit
        }

        val day: UnixDuration = UnixDuration(86400000)

        fun days(days: Long): UnixDuration = UnixDuration(construct(days, 1))
        fun hours(hours: Long): UnixDuration = UnixDuration(construct(hours, 24))
        fun seconds(seconds: Long): UnixDuration = UnixDuration(construct(seconds, 86400))
    }
}
